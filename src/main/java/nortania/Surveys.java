/*
 * Shows a survey's question in a modal dialog with one radio button per answer, and sends the
 * chosen answer to the update server. Called from a tool-style popup, the dialog attaches to the
 * popup's owner window instead. A shared flag records whether Submit was pressed with a choice
 * selected, and the dialog's dispose listener runs the retry whenever that flag is unset. The
 * answer is sent on the update service's executor, and a failed send schedules the retry through
 * AppContext2.runLater.
 */
package nortania;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

import com.miratra.encoding.io.CharsetWriters;

/**
 * Lets the user answer a survey of the update server and sends the answer to it.
 */
public final class Surveys {
    private static final Logger log = LoggerFactory.getLogger("sc.updateCheck");

    private Surveys() {
    }

    /**
     * Asks the survey's question with its answers as choices; a chosen answer is sent to the update server
     * ("nortania/survey?id=&lt;id&gt;&amp;answer=&lt;answer&gt;"). If the user cancels, or the answer cannot be sent,
     * the retry is run (on the UI thread). Must be called on the UI thread.
     */
    public static void submitSurvey(@NotNull Survey survey, @NotNull UpdateService updater, @NotNull Runnable retry,
                                    @NotNull PanelContext context) {
        // The context's shell may be null, and a disposed one is passed over below.
        Shell parent = context.getShell();
        // the vote link's notification popup closes when voted, with its child windows: the dialog belongs to the
        // popup's window
        if (parent != null && (parent.getStyle() & SWT.TOOL) != 0 && parent.getParent() instanceof Shell) {
            parent = (Shell) parent.getParent();
        }
        // Without a usable parent, the dialog becomes a top-level window that is still
        // application-modal.
        Shell shell = parent != null && !parent.isDisposed()
                      ? new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL)
                      : new Shell(SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
        shell.setText(survey.getMessage());
        shell.setLayout(new GridLayout(2, true));
        Label question = new Label(shell, SWT.WRAP);
        question.setText(survey.getText());
        GridData questionData = new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1);
        questionData.widthHint = 360;
        question.setLayoutData(questionData);
        Button[] choices = new Button[survey.getChoices().size()];
        for (int i = 0; i < choices.length; i++) {
            choices[i] = new Button(shell, SWT.RADIO);
            choices[i].setText(survey.getChoices().get(i));
            choices[i].setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        }
        Button submit = new Button(shell, SWT.PUSH);
        submit.setText("Submit");
        // Submit stays disabled until a radio button is selected, so with an empty choice list
        // only Cancel or the close box can end the dialog.
        submit.setEnabled(false);
        submit.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
        Button cancel = new Button(shell, SWT.PUSH);
        cancel.setText("Cancel");
        cancel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        for (Button choice : choices) {
            choice.addListener(SWT.Selection, event -> submit.setEnabled(true));
        }
        // A one-element array lets the lambdas set the flag. It is set before sending, so a failed
        // send reaches the retry through send's catch, not through the dispose listener.
        boolean[] sent = {false};
        submit.addListener(SWT.Selection, event -> {
            for (Button choice : choices) {
                if (choice.getSelection()) {
                    sent[0] = true;
                    send(survey, choice.getText(), updater, retry);
                }
            }
            // Closing disposes the shell, which fires the dispose listener below after the flag
            // has been set.
            shell.close();
        });
        cancel.addListener(SWT.Selection, event -> shell.close());
        shell.addListener(SWT.Dispose, event -> {
            if (!sent[0]) {
                retry.run();
            }
        });
        shell.setDefaultButton(submit);
        shell.pack();
        shell.open();
    }

    private static void send(@NotNull Survey survey, @NotNull String answer, @NotNull UpdateService updater,
                             @NotNull Runnable retry) {
        updater.getExecutor().execute(() -> {
            try {
                // Both values are form-encoded as UTF-8, so an answer of "Yes, often" is sent as
                // "Yes%2C+often".
                URL url = new URL(UpdateUrls.getServer() + "nortania/survey?id=" + URLEncoder.encode(survey.getId(), StandardCharsets.UTF_8)
                                  + "&answer=" + URLEncoder.encode(answer, StandardCharsets.UTF_8));
                CharsetWriters.consume(Channels.openConnection(url, updater.getConnectionSettings(), updater.getProxy(url)));
            } catch (IOException e) {
                // A malformed URL is also an IOException, so it leads to the retry too. The retry
                // is handed to AppContext2.runLater rather than run on the executor thread.
                log.warn("The survey answer could not be sent: " + e.getMessage());
                AppContext2.runLater(retry);
            }
        });
    }
}
