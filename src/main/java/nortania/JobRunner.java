package nortania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * Runs the jobs of a window (such as a directory take) one after the other on a background thread; while a job
 * runs, the window shows the wait cursor.
 */
public final class JobRunner {

    private static final Logger log = LoggerFactory.getLogger("nortania.jobs");

    /**
     * A job; its result is not used by the runner.
     */
    @FunctionalInterface
    public interface Job {
        Object run(@NotNull ProgressMonitor monitor, @NotNull WindowBusy display);
    }

    private final Shell shell;
    /**
     * The window's jobs all go through this one queue.
     */
    private final TaskQueue queue = new TaskQueue();

    public JobRunner(@NotNull Shell shell) {
        this.shell = shell;
    }

    public void run(@NotNull Job job) {
        final WindowBusy busy = this::setBusy;
        queue.add(() -> {
            try {
                job.run(ProgressMonitor.SILENT, busy);
            } catch (RuntimeException ex) {
                log.error("Job failed.", ex);
            }
        });
    }

    private void setBusy(boolean busy) {
        // The cursor is set on the UI thread. The shell is checked again there because it may be
        // disposed before the posted code runs.
        if (shell.isDisposed()) {
            return;
        }
        shell.getDisplay().asyncExec(() -> {
            if (!shell.isDisposed()) {
                // Null restores the default cursor.
                shell.setCursor(busy ? shell.getDisplay().getSystemCursor(SWT.CURSOR_WAIT) : null);
            }
        });
    }
}
