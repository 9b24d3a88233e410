package nortania;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * Small helpers around the UI thread's display.
 */
public final class DisplayHelper {

    private DisplayHelper() {
    }

    /**
     * Runs the task on the UI thread later, unless the window has been closed by then.
     */
    public static void asyncExec(@NotNull Runnable task, @NotNull DialogBase window) {
        Display display = Display.getDefault();
        if (display.isDisposed()) {
            return;
        }
        display.asyncExec(() -> {
            Shell shell = window.getWindow();
            if (shell != null && !shell.isDisposed()) {
                task.run();
            }
        });
    }

    /**
     * @return the display, which knows the active window of the application (null if another application is active)
     */
    @NotNull
    public static Display getFocusTracker() {
        return Display.getDefault();
    }

    public static void beep() {
        Display.getDefault().beep();
    }
}
