package nortania;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * Tells the user about input that cannot be used.
 */
public final class ErrorReporter {

    private ErrorReporter() {
    }

    /**
     * Shows the reason of the error in an error dialog above the shell, titled like the shell, and then puts the
     * focus into the field to correct.
     */
    public static void reportError(@NotNull CommandException error, @NotNull Shell shell) {
        MessageDialogs.showError(error.getId(), shell.getText(), error.getReason(), error.getDetails(), false,
            new PanelContext(shell));
        if (!error.getField().getControl().isDisposed()) {
            error.getField().getControl().setFocus();
        }
    }
}
