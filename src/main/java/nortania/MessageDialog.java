package nortania;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An error message with buttons of the caller's choice, which opens by itself: {@link #create} shows it as soon as
 * the UI thread is free, unless the caller opens it before. A button the user chooses runs the dialog's task.
 */
public final class MessageDialog extends ConfirmDialog {

    private final List<String> buttons = new ArrayList<>();

    @Nullable
    private Task task;

    private boolean opened;

    /**
     * Create the dialog; it opens once the UI thread is free, or when the caller opens it. Must be called on the
     * UI thread.
     *
     * @param id the id of the dialog, for the caller, or null.
     * @param title the title of the dialog window.
     * @param message the message, the bold first line.
     * @param details the details of the message, or null.
     * @param applicationModal whether the dialog blocks all windows of the program, not only its parent window.
     * @param context the context of the dialog.
     */
    @NotNull
    public static MessageDialog create(@Nullable String id, @NotNull String title, @NotNull String message,
                                       @Nullable String details, boolean applicationModal,
                                       @NotNull PanelContext context) {
        final MessageDialog dialog = new MessageDialog(SWT.DIALOG_TRIM | (applicationModal ? SWT.APPLICATION_MODAL : 0),
                                                       title, message, details, context);
        Display.getCurrent().asyncExec(() -> {
            if (!dialog.opened && !dialog.isDisposed()) {
                dialog.open();
            }
        });
        return dialog;
    }

    private MessageDialog(int style, @NotNull String title, @NotNull String message, @Nullable String details,
                          @NotNull PanelContext context) {
        super(style, ERROR_ICON, title, message, null, details, context);
    }

    /**
     * Add a button; the first one added closes the dialog with the result 0, the next with 1 and so on. Without
     * any, the dialog has a single Close button.
     */
    public void addButton(@NotNull String label) {
        buttons.add(label);
    }

    /**
     * Set the task to run when the user chooses one of the added buttons.
     */
    public void setTask(@Nullable Task task) {
        this.task = task;
    }

    @Override
    public int open() {
        opened = true;
        final int result = super.open();
        if (result != CANCEL && task != null) {
            task.execute();
        }
        return result;
    }

    @Override
    @Nullable
    protected Button createButtons(@NotNull DialogButtonBuilder buttonBuilder, @NotNull SearchInput input) {
        if (buttons.isEmpty()) {
            return super.createButtons(buttonBuilder, input);
        }
        Button first = null;
        for (int i = 0; i < buttons.size(); i++) {
            final Button button = addButton(buttons.get(i), i, ButtonType.AFFIRMATION, buttonBuilder, input);
            if (first == null) {
                first = button;
            }
        }
        return first;
    }
}
