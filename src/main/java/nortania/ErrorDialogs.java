package nortania;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * Shows the error of an operation the user started (a file that could not be read or written) in an error dialog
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
        final String message = error.getMessage();
        MessageDialogs.showError(null, "Error", message != null && !message.isEmpty() ? message : error.getClass().getSimpleName(),
                                 null, false, new PanelContext(parent));
    }

    /**
     * Shows the error's message over the window.
     */
    public static void show(@NotNull Throwable error, @NotNull AppWindow window) {
        show(error, window.getShell());
    }
}
