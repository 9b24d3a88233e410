package nortania;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWTError;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Handles the program's internal errors: writes them to the log, sends a crash footprint if the user allowed it,
 * and shows the error dialog on the UI thread.
 */
public final class ExceptionHandlers {

    /**
     * Creates the dialog of an internal error; called on the UI thread.
     */
    public interface DialogFactory {

        /**
         * @param mostCommonCall where the error occurred: the innermost call of the program's own code.
         * @param showDetails whether the dialog shows the whole stack trace.
         * @param filteredCause the error without the exceptions that only wrap it.
         */
        @NotNull
        AbstractErrorDialog create(@NotNull String mostCommonCall, boolean showDetails, @NotNull Throwable filteredCause);
    }

    private static final ExceptionHandlers instance = new ExceptionHandlers();

    private static final Logger logger = LoggerFactory.getLogger("nortania.errors");

    @Nullable
    private static volatile BugReportSettings bugReportSettings;

    @Nullable
    private static volatile BooleanSupplier footprintsEnabled;

    /** The places (most common calls) of the errors whose dialog is open or about to open. */
    private final Set<String> openDialogs = new HashSet<>();

    private ExceptionHandlers() {
    }

    @NotNull
    public static ExceptionHandlers getInstance() {
        return instance;
    }

    /**
     * Register where crash footprints are sent to and how.
     */
    public static void registerBugReportSettings(@NotNull BugReportSettings settings) {
        bugReportSettings = settings;
    }

    /**
     * Register the user's choice whether crash footprints are sent automatically.
     */
    public static void registerSettings(@NotNull BooleanSupplier sendCrashFootprints) {
        footprintsEnabled = sendCrashFootprints;
    }

    /**
     * Write an internal error to the log.
     *
     * @param reason a mark of how it was handled, such as "SILENT", or null.
     */
    public void log(@Nullable String reason, @NotNull Throwable cause) {
        logger.error((reason != null ? reason.trim() + ": " : "") + "Internal error in thread '"
                     + Thread.currentThread().getName() + "'", cause);
    }

    /**
     * Handle an internal error: log it, send its crash footprint if that is on, and show its dialog on the UI
     * thread. While a dialog for an error at the same place is open, no second one is shown.
     *
     * @param cause the error.
     * @param maintainer whom the error is to be reported to.
     * @param factory creates the dialog.
     * @param logDirectory the folder of the log, or null if there is no log: then the dialog shows the details.
     */
    public void handle(@NotNull Throwable cause, @NotNull String maintainer, @NotNull DialogFactory factory,
                       @Nullable Path logDirectory) {
        log(null, cause);
        sendFootprint(cause);

        final Throwable filteredCause = filter(cause);
        final String mostCommonCall = getMostCommonCall(filteredCause);
        final boolean showDetails = logDirectory == null || Environment.isDevelopment();
        synchronized (openDialogs) {
            if (!openDialogs.add(mostCommonCall)) {
                return;
            }
        }
        AppContext2.runLater(() -> {
            try {
                factory.create(mostCommonCall, showDetails, filteredCause).open();
            } finally {
                synchronized (openDialogs) {
                    openDialogs.remove(mostCommonCall);
                }
            }
        });
    }

    /**
     * Show an error message on the UI thread and wait until the user has closed it; may be called from any thread.
     *
     * @param title the title of the dialog window.
     * @param messageLines the message, then the paragraphs of its details.
     */
    public void show(@NotNull String title, @NotNull String... messageLines) {
        final String details = messageLines.length > 1
                               ? String.join("\n\n", Arrays.asList(messageLines).subList(1, messageLines.length))
                               : null;
        Display.getDefault().syncExec(() -> MessageDialogs.showError(null, title, messageLines[0], details, true,
                                                                     AppContext2.getInstance().getPanelContext()));
    }

    /**
     * Return the log file, or null if there is none.
     */
    @Nullable
    public Path getLogFile() {
        return LogSettings.getLogFile();
    }

    /**
     * Send a report text with an HTTP POST, on a thread of the runner.
     *
     * @param url where to send it.
     * @param text the report.
     * @param runner runs the sending.
     */
    void send(@NotNull String url, @NotNull String text, @NotNull ProcessSettings runner) {
        runner.execute(() -> {
            try {
                final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(text.getBytes(StandardCharsets.UTF_8));
                }
                final int code = connection.getResponseCode();
                connection.disconnect();
                if (code / 100 != 2) {
                    logger.warn("Sending the report to " + url + " failed: HTTP " + code);
                }
            } catch (IOException e) {
                logger.warn("Sending the report to " + url + " failed", e);
            }
        });
    }

    /**
     * Return the text of an error report: the system and the whole stack trace.
     */
    @NotNull
    static String createReport(@NotNull Throwable cause) {
        final StringBuilder text = new StringBuilder();
        appendSystem(text);
        for (Throwable c = cause; c != null; c = c.getCause()) {
            text.append(c == cause ? "" : "Caused by: ").append(c).append('\n');
            appendTrace(c, text);
        }
        return text.toString();
    }

    private void sendFootprint(@NotNull Throwable cause) {
        final BugReportSettings settings = bugReportSettings;
        final BooleanSupplier enabled = footprintsEnabled;
        if (settings == null || enabled == null || !enabled.getAsBoolean() || settings.isOfflineMode()) {
            return;
        }
        send(settings.getCrashTraceUrl(), getFootprint(cause), settings.getTaskRunner());
    }

    /**
     * Return the crash footprint of the error: the system, and the classes and calls of the stack
     * trace, without the messages (which might name files or users) except those the default
     * {@link ErrorMessageExtractor} finds safe.
     */
    @NotNull
    private static String getFootprint(@NotNull Throwable cause) {
        final StringBuilder text = new StringBuilder();
        appendSystem(text);
        for (Throwable c = cause; c != null; c = c.getCause()) {
            final String message = ErrorMessageExtractor.defaultExtractor.extractMessage(c);
            text.append(c == cause ? "" : "Caused by: ").append(c.getClass().getName())
                .append(message != null ? ": " + message : "").append('\n');
            appendTrace(c, text);
        }
        return text.toString();
    }

    private static void appendSystem(@NotNull StringBuilder text) {
        text.append("OS: ").append(System.getProperty("os.name")).append(' ').append(System.getProperty("os.version"))
            .append(' ').append(System.getProperty("os.arch")).append('\n');
        text.append("Java: ").append(System.getProperty("java.version")).append(' ').append(System.getProperty("java.vendor")).append('\n');
        text.append("Thread: ").append(Thread.currentThread().getName()).append('\n');
        text.append('\n');
    }

    private static void appendTrace(@NotNull Throwable cause, @NotNull StringBuilder text) {
        for (StackTraceElement element : cause.getStackTrace()) {
            text.append("\tat ").append(element).append('\n');
        }
    }

    /**
     * Return the error without the SWT exceptions that only carry it from another thread.
     */
    @NotNull
    private static Throwable filter(@NotNull Throwable cause) {
        Throwable c = cause;
        while (true) {
            if (c instanceof SWTException && ((SWTException) c).throwable != null) {
                c = ((SWTException) c).throwable;
            } else if (c instanceof SWTError && ((SWTError) c).throwable != null) {
                c = ((SWTError) c).throwable;
            } else {
                return c;
            }
        }
    }

    /**
     * Return the innermost call of the program's own code in the stack trace (of the error or its causes), else
     * the innermost call at all, else the class of the error.
     */
    @NotNull
    private static String getMostCommonCall(@NotNull Throwable cause) {
        StackTraceElement first = null;
        for (Throwable c = cause; c != null; c = c.getCause()) {
            for (StackTraceElement element : c.getStackTrace()) {
                if (element.getClassName().startsWith("nortania.") || element.getClassName().startsWith("com.miratra.")) {
                    return element.toString();
                }
                if (first == null) {
                    first = element;
                }
            }
        }
        return first != null ? first.toString() : cause.getClass().getName();
    }
}
