package nortania;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * Where the uncaught exceptions of the program are caught for the error report: on the UI thread through the
 * display's runtime-exception and error handlers (the event loop then goes on), on every other thread through the
 * default uncaught-exception handler.
 */
public final class ReportTarget {

    public ReportTarget() {
    }

    /**
     * Send the uncaught exceptions to the report; the display is the program's display (created by the calling
     * thread if there is none yet), whose handlers are set on its own thread.
     */
    void install(@NotNull ErrorReport report) {
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> report.handle(e));
        final Display display = Display.getDefault();
        display.syncExec(() -> {
            display.setRuntimeExceptionHandler(report::handle);
            display.setErrorHandler(report::handle);
        });
    }
}
