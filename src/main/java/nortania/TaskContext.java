package nortania;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * Where a take reports to when it is done: the window that shows the directory compare, which scans anew.
 */
public final class TaskContext {

    private final Display display;
    private final Runnable onFinished;

    /**
     * @param onFinished run on the UI thread once the take is done, also after an error.
     */
    public TaskContext(@NotNull Display display, @NotNull Runnable onFinished) {
        this.display = display;
        this.onFinished = onFinished;
    }

    /**
     * Runs the finish callback on the UI thread; callable from any thread.
     */
    public void finished() {
        if (!display.isDisposed()) {
            display.asyncExec(onFinished);
        }
    }
}
