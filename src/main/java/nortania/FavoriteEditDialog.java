/*
 * Dialog that edits a favorite's name and directory. createControl builds both fields and
 * registers this dialog as their checking editor, so validate runs for each field; validateInput
 * then rejects a directory or a name already used by another entry of the favorites list passed
 * in. load records the favorite being edited so that duplicate check can skip it. save creates or
 * updates a Favorite from the fields and hands it to the caller's consumer.
 */
package nortania;

import java.nio.file.Path;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class FavoriteEditDialog extends EditDialogBase implements Validatable{
    /**
     * The table's item list, passed in by the options page; entries are Favorite objects and this
     * dialog only reads them.
     */
    private final List favorites;

    private ContextInfo nameField;
    private DirectoryField directoryField;
    /**
     * Null until populateFields runs; while it is null, the self-skip in validateInput matches no
     * entry.
     */
    private Favorite favorite;

    public FavoriteEditDialog(final String id, final String title, final List favorites, final PanelContext context){
        super("fmFavoriteAddEdit", title, "Define the parameters of the favorite.\nIf the name starts with \"[A-Z0-9] \", Shift+<first character> becomes the shortcut.", id, context);
        this.favorites = favorites;
    }

    @Override
    public void validate(@NotNull final InputField field) throws ValidationException{
        // The name is the only field with a rule of its own: a null text is rejected with a
        // ValidationException that carries no message.
        if (field == nameField){
            if (nameField.getText() == null)
                throw new ValidationException();
        }
        else if (field == directoryField.getWidget()){
            directoryField.getText();
        }
    }

    @Override
    protected void validateInput() throws ValidationException{
        super.validateInput();
        final String name = nameField.getTrimmedText();
        // The path is expected to be non-null once the base checks have passed.
        final Path path = Assertions.assertNotNull(directoryField.getPath());
        
        // The path check comes before the name check, so when another favorite clashes on both,
        // the directory message is the one shown.
        for (final Object item : favorites){
            final Favorite favorite = (Favorite)item;
            // The edited favorite is skipped by identity, so saving it unchanged does not clash
            // with itself.
            if (favorite == this.favorite)
                continue;
            // Path.equals compares the paths lexically and does not look at the file system.
            if (favorite.getPath().equals(path))
                throw new ValidationException("This directory is already configured for a different favorite.");
            // The comparison uses the trimmed text and is case-sensitive.
            if (favorite.getName().equals(name))
                throw new ValidationException("This name is already used for a different favorite.");
        }
    }

    @Override
    @NotNull
    protected Control createControl(@NotNull final Composite parent){
        final Composite panel = ControlFactory.createThemedPanel(parent);
        (nameField = ContextInfo.create("Name", panel)).setColumns(10);
        directoryField = DirectoryField.create("Directory", true, "Select the directory for the favorite.", getShell(), panel);
        // Registers this dialog as the checking editor for the name field and the directory
        // widget, so validate is called for each of them.
        registerCheckingEditors(getEditorRegistry());
        nameField.setValidator(validator);
        directoryField.setValidator(validator);
        
        final LayoutBuilder b = LayoutBuilder.forComposite(panel);
        b.addColumn2();
        b.addColumnOfSecondaryWidth();
        b.addFillColumn();
        b.addColumnOfSecondaryWidth();
        b.addFillColumn();
        b.addWidgetSpan(nameField, b.addRow(), 0, 1, 3);
        b.addRowOfDefaultHeight();
        b.addWidgetAt(directoryField.getWidget(), b.addRow(), 0);
        // The browse button reuses the directory row through getLastRowIndex and goes into column
        // 4, the last of the five columns added above.
        b.addControl(directoryField.getButton(), b.getLastRowIndex(), 4);
        
        return panel;
    }

    /**
     * Keeps the edited instance for the self-skip in validateInput, then copies its name and its
     * path string into the fields.
     */
    protected void populateFields(@NotNull final Favorite favorite){
        this.favorite = favorite;
        nameField.setText(favorite.getName());
        directoryField.setText(favorite.getPath().toString());
    }

    @Override
    protected void clearFields(){
        nameField.clear();
    }

    protected void saveFavorite(@Nullable Favorite favorite, final Consumer consumer){
        final String name = nameField.getText();
        final Path path = directoryField.getPath();
        // When the name or the path is null, the method returns without calling the consumer, so
        // nothing is saved.
        if (name == null || path == null)
            return;
        UiToolkit.flush();
        final Path dir = path;
        // A null favorite means an add, so a new Favorite is created; otherwise the passed
        // instance is updated in place, and the table's own entry changes directly.
        if (favorite == null)
            favorite = new Favorite();
        favorite.update(name, dir);
        consumer.accept(favorite);
    }

    private void registerCheckingEditors(final EditorRegistry registry){
        registry.registerCheckingEditor(nameField, this);
        registry.registerCheckingEditor(directoryField.getWidget(), this);
    }

    @Override
    protected void save(@Nullable final Object item, final Consumer consumer){
        saveFavorite((Favorite)item, consumer);
    }

    @Override
    protected void load(@NotNull final Object item){
        populateFields((Favorite)item);
    }
}
