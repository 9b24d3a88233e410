/*
 * Dialog for managing stored profiles through a table, with Open, Delete and remove actions
 * offered as buttons and in a context menu. createContent fills the table from the owner's
 * profiles and binds every action to one shared ProfileSelection. After the base apply step, the
 * owner's current profile is selected. saveState writes the table's items back to the store, so
 * removals reach the store only through that step.
 */
package nortania;

import com.miratra.nortania.MainController;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class ProfileManagerDialog extends ShellDialog {

    private final ProfileStore owner;
    private final MainController controller;
    private final PanelContext context;

    /**
     * Despite its name, this holds the results table that shows the profiles.
     */
    private ResultsTable dialog;
    private ItemTable profileTable;

    public ProfileManagerDialog(final @NotNull ProfileStore owner,
                                final @NotNull MainController controller,
                                final @NotNull PanelContext context) {
        super(67696, "fcProfileManager", context);
        this.owner = owner;
        this.controller = controller;
        this.context = context;

        setTitle(ProfileTexts.getManagerTitle());
    }

    @Override
    protected @NotNull Control createContent(final @NotNull Composite parent) {
        final Composite content = ControlFactory.createThemedPanel(parent);

        dialog = new ResultsTable(false, content);
        dialog.setModel(new ProfileColumns());
        dialog.applyDefaults();
        dialog.setPreferredSize(new Point(280, 200));
        // Wraps the results table; its items are what the remove action deletes from and what
        // saveState persists.
        profileTable = new ItemTable(dialog);
        profileTable.setItems(new EditorEntryList(owner.getProfiles()));
        TableSupport.install(profileTable);

        final ProfileSelection model = ProfileSelection.of(profileTable);

        final OpenProfileAction openAction = new OpenProfileAction(model, dialog, controller);
        // The main window serves as the file manager whose open profile windows block removal.
        final ExcludedTypesFilter excludeTypeAction = new ExcludedTypesFilter(model, profileTable, controller.getMainWindow());
        final ProfileDeleteAction deleteAction = new ProfileDeleteAction(model, dialog, context, excludeTypeAction);
        // the window that Open opens keeps its profiles from being removed
        openAction.addChangeListener(excludeTypeAction::contextChanged);
        // The delete action is refreshed on the same change.
        openAction.addChangeListener(deleteAction::contextChanged);
        dialog.setDefaultAction(openAction);

        final SearchInput searchInput = SearchInput.create();
        // Buttons are created in Delete, Open, Remove order but placed in Open, Delete, Remove
        // order below; each is also registered with the table.
        final Button deleteButton = createButton(deleteAction, searchInput, content);
        final Button openButton = createButton(openAction, searchInput, content);
        final Button excludeButton = createButton(excludeTypeAction, searchInput, content);

        dialog.setContextMenu(model1 -> {
            model1.addItem(openAction);
            model1.addItem(deleteAction);
            model1.markSeparatorNeeded();
            model1.addItem(excludeTypeAction);
        });

        // Six rows: the buttons sit in rows 0, 2 and 4 of the third column, with spacer rows
        // between them and a final fill row. The table spans all six rows in the first column.
        final LayoutBuilder layoutBuilder1 = LayoutBuilder.forComposite(content);
        layoutBuilder1.addFillColumn();
        layoutBuilder1.addColumnOfDefaultWidth();
        layoutBuilder1.addColumn2();
        layoutBuilder1.addRow();
        layoutBuilder1.addRowOfDefaultHeight();
        layoutBuilder1.addRow();
        layoutBuilder1.addRowOfSecondaryHeight();

        layoutBuilder1.addRow();
        layoutBuilder1.addFillRow();
        layoutBuilder1.addControl(openButton, 0, 2);
        layoutBuilder1.addControl(deleteButton, 2, 2);
        layoutBuilder1.addControl(excludeButton, 4, 2);

        layoutBuilder1.addControlSpan(dialog.getControl(), 0, 0, 6, 1);

        return content;
    }

    @Override
    protected void apply() {
        super.apply();
        // Runs after the base step so that the table is ready before the current profile is
        // selected.
        dialog.select(owner.getCurrent());
    }

    @Override
    protected void saveState(final int prevResult) {
        super.saveState(prevResult);
        // Writes back the table's items, including any removals made in the dialog.
        owner.setProfiles(profileTable.getItems());
    }

    /**
     * Registers the action with the table, creates its button and adds the button to the search
     * input.
     */
    private Button createButton(final Action action, final SearchInput searchInput, final Composite content) {
        dialog.registerAction(action);
        final Button button = ButtonFactory.createButton(action, content);
        searchInput.add(button);
        return button;
    }
}
