package nortania;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Internal consistency checks: a failed one is a programming error.
 */
public final class Assertions {

    private static final Logger logger = LoggerFactory.getLogger("nortania.assertions");

    @Nullable
    private static volatile ErrorReport report;

    private Assertions() {
    }

    /**
     * Register the report of internal errors: from now on it gets the uncaught exceptions of the UI thread and
     * the other threads, and those given to {@link #handle(Throwable)}.
     */
    public static void register(@NotNull ErrorReport report) {
        Assertions.report = report;
        report.install();
    }

    /**
     * Report an internal error to the registered report; without one, it is only logged.
     */
    public static void handle(@NotNull Throwable cause) {
        final ErrorReport current = report;
        if (current != null) {
            current.handle(cause);
        } else {
            logger.error("Internal error", cause);
        }
    }

    public static void assertTrue(boolean condition) {
        if (!condition) {
            throw new AssertionError("Assertion failed");
        }
    }

    /**
     * Like {@link #assertTrue(boolean)}, with a message that says what failed.
     */
    public static void assertTrue(boolean condition, String message) {
        if (!condition) {
            throw new AssertionError(message);
        }
    }

    /**
     * Return the value, which must not be null.
     */
    public static <T> T assertNotNull(T value) {
        if (value == null) {
            throw new AssertionError("Unexpected null value");
        }
        return value;
    }
}
