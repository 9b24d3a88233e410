package nortania;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * Helpers for the program's dialog windows.
 */
public final class DialogWindows {

    private DialogWindows() {
    }

    /**
     * Brings the window of the context to the front (restoring it if minimized) and gives it the focus.
     */
    public static void activate(@NotNull PanelContext context) {
        Shell shell = context.getShell();
        // If there is no window, or it is already disposed, there is nothing to bring forward.
        if (shell == null || shell.isDisposed()) {
            return;
        }
        // The window is restored first so that it actually comes to the front.
        if (shell.getMinimized()) {
            shell.setMinimized(false);
        }
        shell.setVisible(true);
        shell.forceActive();
    }
}
