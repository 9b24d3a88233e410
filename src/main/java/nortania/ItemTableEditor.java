/*
 * Connects Add, Edit and Remove actions to an ItemTable. initialize lets the table's selection,
 * double clicks and the Del key drive the actions. createWidget lays out one button per action,
 * and applyFilter passes those buttons to a SearchInput, so it only reaches buttons created before
 * it runs. The adapter supplies the list and opens the dialogs; its callbacks then change the list
 * and reselect the item. Edit is enabled only for exactly one selected row and Remove for at least
 * one, and updateActions re-checks both after selection changes and removals.
 */
package nortania;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * The buttons that add, edit and remove the items of an {@link ItemTable}; the adapter opens the dialogs. A double
 * click on a row edits it, the Del key removes the selected rows.
 */
public final class ItemTableEditor {
    private final ItemTable table;
    private final TableAdapter adapter;
    private final List<Button> buttons = new ArrayList<>();

    private final Action addAction = new Action("Add" + Messages.ellipsis) {
        @Override
        protected void execute() {
            add();
        }
    };

    private final Action editAction = new Action("Edit" + Messages.ellipsis) {
        @Override
        protected boolean canExecute() {
            return getSelectedItems().size() == 1;
        }

        @Override
        protected void execute() {
            edit();
        }
    };

    private final Action removeAction = new Action("Remove") {
        @Override
        protected boolean canExecute() {
            return !getSelectedItems().isEmpty();
        }

        @Override
        protected void execute() {
            remove();
        }
    };

    public ItemTableEditor(@NotNull ItemTable table, @NotNull TableAdapter adapter) {
        this.table = table;
        this.adapter = adapter;
    }

    /**
     * Lets the table's selection, double clicks and keys drive the actions.
     */
    public void initialize() {
        final Control control = table.getSelectionModel().getControl();
        control.addListener(SWT.Selection, event -> updateActions());
        control.addListener(SWT.DefaultSelection, event -> editAction.perform());
        control.addListener(SWT.KeyDown, event -> {
            // A Del press with any modifier held has a non-zero state mask and does not remove
            // rows.
            if (event.keyCode == SWT.DEL && event.stateMask == 0) {
                removeAction.perform();
            }
        });
        // Sets the buttons' starting enabled state before any selection event has arrived.
        updateActions();
    }

    /**
     * Creates the column of buttons: Add, Edit, Remove and then the extra actions, where null leaves a gap.
     */
    @NotNull
    public Control createWidget(@NotNull List<? extends Action> extraActions, @NotNull Composite parent) {
        final Composite panel = ControlFactory.createThemedPanel(parent);
        final LayoutBuilder layout = LayoutBuilder.forComposite(panel);
        layout.addColumn2();

        final List<Action> actions = new ArrayList<>(List.of(addAction, editAction, removeAction));
        actions.addAll(extraActions);
        // A null entry only sets this flag, and the next button uses it. Several nulls in a row
        // give one gap, and nulls before the first button or after the last add nothing.
        boolean gap = false;
        for (Action action : actions) {
            if (action == null) {
                gap = true;
                continue;
            }

            // The first button gets no spacer row. Each later button gets a default-height spacer,
            // or a secondary-height one when a null came before it.
            if (!buttons.isEmpty()) {
                if (gap) {
                    layout.addRowOfSecondaryHeight();
                } else {
                    layout.addRowOfDefaultHeight();
                }
            }
            gap = false;
            final Button button = ButtonFactory.createButton(action, panel);
            buttons.add(button);
            layout.addControl(button, layout.addRow(), 0);
        }
        layout.addFillRow();
        return panel;
    }

    /**
     * Lets the input give the buttons their mnemonics.
     */
    public void applyFilter(@NotNull SearchInput input) {
        for (Button button : buttons) {
            input.add(button);
        }
    }

    @NotNull
    private List<Object> getSelectedItems() {
        return table.getSelectionModel().getSelectedElements();
    }

    private void updateActions() {
        editAction.updateEnabledState();
        removeAction.updateEnabledState();
    }

    private void add() {
        final EditorEntryList items = adapter.getItems();
        final List<Object> selected = getSelectedItems();
        // Holds the index of the last selected item, or -1 when nothing is selected. For example,
        // with rows 2 and 5 selected the index is 5, so the new item goes to row 6.
        final TableRow row = new TableRow(selected.isEmpty() ? -1 : items.indexOf(selected.get(selected.size() - 1)));
        adapter.add(row, null, (Consumer<Object>) item -> {
            // below the selected row, or at the end
            items.add(row.getIndex() >= 0 ? row.getIndex() + 1 : items.size(), item);
            table.getSelectionModel().select(item);
        });
    }

    private void edit() {
        // Edit is enabled only when exactly one row is selected, so element 0 is that row.
        final Object item = getSelectedItems().get(0);
        final EditorEntryList items = adapter.getItems();
        adapter.edit(item, new TableRow(items.indexOf(item)), () -> {
            // The item was changed in place and the list's size is unchanged, so the list is
            // refreshed to show it before the item is selected again.
            items.refresh();
            table.getSelectionModel().select(item);
        });
    }

    private void remove() {
        final EditorEntryList items = adapter.getItems();
        items.removeAll(getSelectedItems());
        // The removed rows no longer count as selected, so Edit and Remove are checked again at
        // once.
        updateActions();
    }
}
