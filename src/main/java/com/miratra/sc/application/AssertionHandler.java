/*
 * Central error sink, installed once through install, which precomputes the out-of-memory advice
 * text and registers the handler with the Assertions registry. Errors and warnings take the same
 * path: reportError drops everything once an out-of-memory error has been seen, then classifyError
 * walks the cause chain looking for known cases. Known cases show their own dialog, log silently,
 * or log, show a message and end the JVM. Anything else goes to the ExceptionHandlers singleton
 * with a dialog factory that builds a simple or a detailed dialog depending on whether a support
 * email was given. The outOfMemory flag is the state shared between threads and is guarded by
 * this.
 */
package com.miratra.sc.application;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import nortania.AppContext2;
import nortania.Assertions;
import nortania.BuildInfo;
import nortania.DetailedErrorDialog;
import nortania.ErrorDialog;
import nortania.ErrorLogger;
import nortania.ErrorReport;
import nortania.Environment;
import nortania.ExceptionHandlers;
import nortania.Formats;
import nortania.MessageDialog;
import nortania.Platform;
import nortania.ProcessSettings;
import nortania.ReportTarget;
import nortania.TestBugException;

final public class AssertionHandler implements ErrorLogger {
    private static final DateFormat dateFormat = Formats.utc(new SimpleDateFormat("yyyy-MM-dd HH:mm"));
    /**
     * Static and assigned by install, so every instance shares it, and it must be set before the
     * out-of-memory dialog is built.
     */
    private static String memoryHint;
    private final ExceptionHandlers logger;
    private final String supportEmail;
    private final String supportUrl;
    private final ProcessSettings settings;
    private final String appName;
    private final int instance;
    /**
     * Set once an OutOfMemoryError is classified and never cleared; it is read and written only
     * under synchronized (this).
     */
    private boolean outOfMemory;

    /**
     * Builds the advice text before the handler exists, then wraps the handler in an ErrorReport
     * so that assertion failures reach handleError or handleWarning; a second call reassigns
     * memoryHint for all instances.
     */
    public static AssertionHandler install(@NotNull String appName, int instance, @Nullable String supportEmail, @Nullable String supportUrl, @NotNull ProcessSettings settings, boolean hasMacDistributionSpecific) {
        memoryHint = new MemoryAdvice(hasMacDistributionSpecific).getRestartAdvice();
        final AssertionHandler handler = new AssertionHandler(appName, instance, supportEmail, supportUrl, settings);
        Assertions.register(new ErrorReport(new ReportTarget(), handler));
        return handler;
    }

    private AssertionHandler(@NotNull String appName, int instance, @Nullable String supportEmail, @Nullable String supportUrl, @NotNull ProcessSettings settings) {
        this.appName = appName;
        this.instance = instance;
        this.supportEmail = supportEmail;
        this.supportUrl = supportUrl;
        this.logger = ExceptionHandlers.getInstance();
        this.settings = settings;
    }

    /**
     * Errors and warnings share the same reporting path below.
     */
    @Override
    public void handleError(final String title, final Throwable cause) {
        reportError(cause);
    }

    @Override
    public void handleWarning(final String title, final Throwable cause) {
        reportError(cause);
    }

    private void reportError(final Throwable cause) {
        // Only the flag read is locked; after an out-of-memory error, later reports return here,
        // so no further logging or dialogs happen.
        synchronized (this) {
            if (outOfMemory) {
                return;
            }
        }
        final ErrorOutcome outcome = classifyError(cause);
        if (outcome != null) {
            // Classified errors are still logged: processedSilently with a SILENT prefix,
            // processed with no prefix.
            logger.log(outcome == ErrorOutcome.processedSilently ? "SILENT\n" : null, cause);
        } else {
            // The build number is what handle receives as its maintainer argument, and it is also
            // passed on to DetailedErrorDialog.
            final String maintainer = BuildInfo.getBuildNumber();
            // handle gets a factory rather than a dialog; the lambda builds the dialog from the
            // most common call, the details flag and the filtered cause it is given, and the log
            // directory comes from the app context.
            logger.handle(cause,
                    maintainer,
                    (mostCommonCall, showDetails, filteredCause) ->
                            supportEmail == null ?
                                    new ErrorDialog("scDialogAssertionHandlerErrorDetected",
                                            "An internal error has been detected!", "Please report to your administrator.", mostCommonCall, true, filteredCause)
                                    : new DetailedErrorDialog(mostCommonCall,
                                    logger.getLogFile(),
                                    maintainer, appName, showDetails, supportEmail, logger, settings, filteredCause),
                    AppContext2.getInstance().getLogDirectory());
        }
    }

    @Nullable
    private ErrorOutcome classifyError(final Throwable cause) {
        Throwable c = cause;

        /* Avoid endless loop */
        final Set visited = new HashSet();

        // This local appName shadows the field and holds the product name from BuildInfo, which
        // the messages below use.
        final String appName = BuildInfo.getProductName();
        final String maintainer = BuildInfo.getBuildNumber();

        // The walk stops at the end of the chain or when a cause repeats, because add returns
        // false for an element already in the set; for a chain A to B to A, the walk ends after B.
        while (c != null && visited.add(c)) {

            // Out-of-memory is checked first on each link; the flag is set before the dialog is
            // queued, so reports that arrive meanwhile are dropped by reportError.
            if (c instanceof OutOfMemoryError) {
                synchronized (this) {
                    outOfMemory = true;
                }
                // The dialog is built later through runLater, not inside the failing call; its
                // Force Exit button runs ExitApplicationTask.
                AppContext2.runLater(() -> {
                    final MessageDialog dialog = MessageDialog.create("scDialogAssertionHandlerOutOfMemory",
                            outOfMemoryTitle(),
                            appName + " ran out of memory!",
                            memoryHint,
                            false, AppContext2.getInstance().getPanelContext());
                    dialog.addButton("Force Exit");
                    dialog.setTask(new ExitApplicationTask(this));
                });
                return ErrorOutcome.processed;
            }

            // Linkage errors get their own reinstall dialog through handle and count as processed.
            if (c instanceof LinkageError) {
                logger.handle(c,
                        maintainer,
                        (mostCommonCall, showDetails, filteredCause) -> {
                            final String text = appName + " has detected inconsistencies within its installation files (JAR files), what has most likely been caused by a faulty installation.\n\n" +
                                    "Please uninstall " + appName + " completely, make sure there are no more installation files left (especially JAR files), then reinstall.\n\n" +
                                    "If the problem persists, send following log file as an attachment to " + maintainer + ".";
                            return new ErrorDialog("scDialogAssertionHandlerLinkageError",
                                    "Your " + appName + "-installation seems to be damaged.",
                                    text, mostCommonCall, false, filteredCause);
                        }, AppContext2.getInstance().getLogDirectory());
                return ErrorOutcome.processed;
            }

            // List.contains compares whole elements with equals, so each pattern below matches
            // only an entry equal to it.
            final List trace = Environment.getStackTrace(c);
            // On Linux, a trace through Widget.error is checked against three SWT signatures, and
            // each needs two entries; a match goes to handleSwtBug, which exits, and no match
            // falls through to the checks below.
            if (Platform.isLinux() && trace.contains("at org.eclipse.swt.widgets.Widget.error")) {
                if (trace.contains("org.eclipse.swt.custom.StyledText$15.getState")
                        && trace.contains("org.eclipse.swt.accessibility.Accessible.get_accState")) {
                    return handleSwtBug(371326, c);
                } else if (trace.contains("at org.eclipse.swt.accessibility.Accessible.get_accRole")
                        && trace.contains("at org.eclipse.swt.accessibility.Accessible$1.method13")) {
                    return handleSwtBug(380505, c);
                } else if (trace.contains("at org.eclipse.swt.custom.StyledText.getAssociatedLabel")
                        && trace.contains("at org.eclipse.swt.accessibility.Accessible.get_accName")) {
                    return handleSwtBug(408550, c);
                }
            }

            // Grouping: Mac and NullPointerException, plus either the GC entry together with a
            // Tree or Table measure entry, or an empty trace; so a Mac NPE with an empty trace is
            // silenced, but the same NPE on Linux is not.
            if (Platform.isMac()
                    && c instanceof NullPointerException
                    && (trace.contains("org.eclipse.swt.widgets.Control.internal_new_GC")
                    && (trace.contains("org.eclipse.swt.widgets.Tree.sendMeasureItem") || trace.contains("org.eclipse.swt.widgets.Table.sendMeasureItem"))
                    || trace.isEmpty())) {
                return ErrorOutcome.processedSilently;
            }

            // A TestBugException anywhere in the chain ends the process after logging with the
            // SILENT prefix.
            if (c instanceof TestBugException) {
                return reportAndExit(appName,
                        "SILENT\n",
                        c,
                        "You have run into a test bug.",
                        "There is nothing to do.");
            }

            // Nothing matched on this link, so move on to its cause.
            c = c.getCause();
        }

        // Null means no known case matched, and reportError then shows the general error dialog.
        return null;
    }

    /**
     * The id becomes both the log reason label and part of the restart message shown to the user.
     */
    private ErrorOutcome handleSwtBug(final int swtBugId,
                                      final Throwable cause) {
        final String appName = BuildInfo.getProductName();
        return reportAndExit(appName,
                "SWT ISSUE #" + swtBugId,
                cause,
                "You have run into an SWT bug.",
                "To fix this problem, " + appName + " should be restarted now. Please vote for the resolution of this bug at https://bugs.eclipse.org/bugs/show_bug.cgi?id=" + swtBugId);
    }

    /**
     * Logs with the given reason, shows the message lines under the application name, then
     * terminates the JVM with status -1.
     */
    private ErrorOutcome reportAndExit(final String appName,
                                       final String reason,
                                       final Throwable cause,
                                       final String... messageLines) {
        logger.log(reason, cause);
        logger.show(appName, messageLines);
        System.exit(-1);
        return ErrorOutcome.processedSilently;
    }

    private static String outOfMemoryTitle() {
        return "Out Of Memory";
    }
}
