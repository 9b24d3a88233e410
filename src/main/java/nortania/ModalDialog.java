package nortania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A modal dialog with the control of the subclass above an OK and a Cancel button. OK, or the
 * {@link #getDefaultAction() default action} (e.g. a double click in a list), keeps the choice
 * ({@link #saveSelection()}) and closes the dialog with {@link #OK}; F1 shows the dialog's help topic.
 * {@link #open(Task)} runs a task when the user chose OK.
 */
public abstract class ModalDialog extends MessageDialogBase {

    /**
     * The result of a dialog closed with OK.
     */
    public static final int OK = 0;

    @NotNull
    private final String helpId;

    private final DefaultAction defaultAction = new DefaultAction();

    /**
     * @param style the style of the shell.
     * @param helpId the id of the dialog's help topic.
     * @param context the context of the dialog.
     */
    protected ModalDialog(int style, @NotNull String helpId, @NotNull PanelContext context) {
        super(style, "", context);
        this.helpId = helpId;
    }

    /**
     * Create the control of the dialog, above the buttons.
     */
    @NotNull
    protected abstract Control createControl(@NotNull Composite parent);

    @NotNull
    @Override
    protected Control createContents(@NotNull Composite parent) {
        getShell().addListener(SWT.Help, event -> HelpRegistry.ONLINE.showHelp(helpId));
        return createControl(parent);
    }

    @Nullable
    @Override
    protected Button createButtons(@NotNull DialogButtonBuilder buttonBuilder, @NotNull SearchInput input) {
        final Button ok = createButton(defaultAction, ButtonType.AFFIRMATION, buttonBuilder, input);
        addButton(Messages.cancelLabel(), CANCEL, ButtonType.CANCEL, buttonBuilder, input);
        return ok;
    }

    /**
     * Keep the user's choice and close the dialog with {@link #OK}; subclasses take the values of their controls
     * and then call this.
     */
    protected void saveSelection() {
        close(OK);
    }

    /**
     * The action of the OK button, which also runs as {@link Runnable}.
     */
    @NotNull
    protected final DefaultAction getDefaultAction() {
        return defaultAction;
    }

    /**
     * The action of the OK button: keeps the choice and closes the dialog.
     */
    public final class DefaultAction extends Action implements Runnable {

        DefaultAction() {
            super("OK");
        }

        @Override
        protected void execute() {
            saveSelection();
        }

        @Override
        public void run() {
            perform();
        }
    }
}
