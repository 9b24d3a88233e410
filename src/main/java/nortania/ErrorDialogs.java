package nortania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * Shows the error of an operation the user started (a file that could not be read or written) in a message box
 * over the window.
 */
public final class ErrorDialogs {

    private ErrorDialogs() {
    }

    /**
     * Shows the error's message; callable from any thread (a background thread waits until the box is closed).
     */
    public static void show(@NotNull Throwable error, @NotNull Shell parent) {
        if (parent.isDisposed()) {
            return;
        }
        if (parent.getDisplay().getThread() != Thread.currentThread()) {
            parent.getDisplay().syncExec(() -> show(error, parent));
            return;
        }
        final MessageBox box = new MessageBox(parent, SWT.ICON_ERROR | SWT.OK);
        box.setText("Error");
        final String message = error.getMessage();
        box.setMessage(message != null && !message.isEmpty() ? message : error.getClass().getSimpleName());
        box.open();
    }

    /**
     * Shows the error's message over the window.
     */
    public static void show(@NotNull Throwable error, @NotNull AppWindow window) {
        show(error, window.getShell());
    }
}
