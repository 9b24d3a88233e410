package nortania;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A dialog that adds an item to a list or edits one: the subclass creates the fields, fills them from an item
 * ({@link #load}) and makes an item of them ({@link #save}). OK (labeled e.g. "Add" or "Edit") stays disabled
 * while a registered field or the input as a whole ({@link #validateInput()}) fails its check.
 */
public abstract class EditDialogBase extends DialogPage {

    /**
     * Give it to a field ({@code setValidator}) whose change may change the result of the checks, so that the
     * input is checked again.
     */
    protected final Listener validator = (e) -> getEditorRegistry().check();

    /**
     * The item the fields are filled from when the dialog opens, or null.
     */
    @Nullable
    private Object template;

    /**
     * The edited item, or null when adding.
     */
    @Nullable
    private Object item;

    /**
     * The item saved by OK.
     */
    @Nullable
    private Object result;

    /**
     * @param id the id of the dialog; it is not shown.
     * @param title the title of the dialog window, which is also its heading.
     * @param description the text below the heading.
     * @param okLabel the label of the OK button, e.g. "Add".
     * @param context the context of the dialog.
     */
    protected EditDialogBase(@NotNull String id,
                             @NotNull String title,
                             @NotNull String description,
                             @NotNull String okLabel,
                             @NotNull PanelContext context) {
        super(SWT.DIALOG_TRIM | SWT.RESIZE, title, title, description, context);
        getHeaderLabel().setText(okLabel);
    }

    /**
     * Let the user define a new item and, if the user confirms, hand it to the consumer.
     *
     * @param template the item whose values the fields start with, or null to start empty; it is not changed.
     * @param consumer takes the new item.
     */
    public void openForAdd(@Nullable Object template, @NotNull Consumer consumer) {
        this.template = template;
        item = null;
        if (open() == OK && result != null)
            consumer.accept(result);
    }

    /**
     * Let the user edit the item and, if the user confirms, change it and run the operation.
     *
     * @param item the item to edit.
     * @param op runs after the item has been changed.
     */
    public void openForEdit(@NotNull Object item, @NotNull Runnable op) {
        template = item;
        this.item = item;
        if (open() == OK && result != null)
            op.run();
    }

    /**
     * Fill the fields from the item.
     */
    protected abstract void load(@NotNull Object item);

    /**
     * Empty the fields, for an item added from scratch.
     */
    protected abstract void clearFields();

    /**
     * Make an item of the fields and hand it to the consumer; if the input cannot be used, tell the user and do
     * not call the consumer, which keeps the dialog open.
     *
     * @param item the item to change, or null to create a new one.
     * @param consumer takes the changed or new item.
     */
    protected abstract void save(@Nullable Object item, @NotNull Consumer consumer);

    @Override
    @NotNull
    protected Control createContents(@NotNull Composite parent) {
        Control contents = super.createContents(parent);
        if (template != null)
            load(template);
        else
            clearFields();
        getEditorRegistry().check();
        return contents;
    }

    @Override
    protected void commitValue() {
        result = null;
        save(item, (value) -> result = value);
        if (result != null)
            super.commitValue();
    }
}
