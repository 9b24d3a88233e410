package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * The program's report of internal errors: the exceptions that reach it through its {@link ReportTarget} or
 * {@link Assertions#handle(Throwable)} are handed to the error logger.
 */
public final class ErrorReport {

    private final ReportTarget target;
    private final ErrorLogger logger;

    public ErrorReport(@NotNull ReportTarget target, @NotNull ErrorLogger logger) {
        this.target = target;
        this.logger = logger;
    }

    /**
     * Catch the uncaught exceptions of the target and report them.
     */
    void install() {
        target.install(this);
    }

    /**
     * Report an internal error.
     */
    public void handle(@NotNull Throwable cause) {
        logger.handleError("Internal Error", cause);
    }
}
