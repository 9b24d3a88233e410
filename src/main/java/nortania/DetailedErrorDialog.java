package nortania;

import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The dialog of an internal error where the error can be reported: besides "Force Exit" and Close, "Send Report"
 * sends the report of the error (the program, the system and the stack trace) to the bug-report server.
 */
public final class DetailedErrorDialog extends AbstractErrorDialog {

    private static final int SEND_REPORT = 0;

    private final String mostCommonCall;
    private final String message;
    private final boolean showDetails;
    private final String reportUrl;
    private final ExceptionHandlers handlers;
    private final ProcessSettings runner;
    private final Throwable cause;

    /**
     * @param mostCommonCall where the error occurred.
     * @param logFile the log file the error is written to, or null if there is none.
     * @param maintainer whom to send the log file to if the problem persists.
     * @param appName the name of the program.
     * @param showDetails whether the dialog shows the stack trace.
     * @param reportUrl where "Send Report" sends the report to.
     * @param handlers sends the report.
     * @param runner runs the sending.
     * @param cause the error.
     */
    public DetailedErrorDialog(@NotNull String mostCommonCall, @Nullable Path logFile, @NotNull String maintainer,
                               @NotNull String appName, boolean showDetails, @NotNull String reportUrl,
                               @NotNull ExceptionHandlers handlers, @NotNull ProcessSettings runner,
                               @NotNull Throwable cause) {
        super(SWT.DIALOG_TRIM | SWT.RESIZE, "An internal error has been detected!", true,
              AppContext2.getInstance().getPanelContext());
        this.mostCommonCall = mostCommonCall;
        this.showDetails = showDetails;
        this.reportUrl = reportUrl;
        this.handlers = handlers;
        this.runner = runner;
        this.cause = cause;
        this.message = "Please help to fix it: 'Send Report' sends the report of this error (the system and where "
                       + "the error occurred) to the " + appName + " team."
                       + (logFile != null ? "\n\nThe details have been written to the log file " + logFile
                                            + "; if the problem persists, send it as an attachment to " + maintainer + "."
                                          : "");
    }

    @Override
    @NotNull
    protected Control createContents(@NotNull Composite parent) {
        return ErrorDialog.createBody(parent, "An internal error has been detected!", message, mostCommonCall,
                                      showDetails ? ErrorDialog.getStackTrace(cause) : null);
    }

    @Override
    @Nullable
    protected Button createButtons(@NotNull DialogButtonBuilder buttonBuilder, @NotNull SearchInput input) {
        final Button send = addButton("Send Report", SEND_REPORT, ButtonType.AFFIRMATION, buttonBuilder, input);
        input.add(createForceExitButton(buttonBuilder));
        createButton(reportCheckBox, ButtonType.CANCEL, buttonBuilder, input);
        return send;
    }

    @Override
    protected void onClose(int result) {
        if (result == SEND_REPORT) {
            handlers.send(reportUrl, ExceptionHandlers.createReport(cause), runner);
        }
        super.onClose(result);
    }
}
