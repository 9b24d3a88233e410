package nortania;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import com.miratra.encoding.io.OptionFlags;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A confirmation dialog which can display a checkbox ("don't show again").
 * On affirmation, whether the dialog should be shown again is stored for the
 * given key.
 */
public class DontShowAgainDialog extends ConfirmDialog {

    public static void showUnlessSuppressed(@Nullable String title,
                                           String subtitle,
                                           String description,
                                           String details,
                                           String affirmationText,
                                           @NotNull PreferenceStore store,
                                           @NotNull String key,
                                           @Nullable Control additionalControl,
                                           @NotNull PanelContext context,
                                           @NotNull Runnable onAccept)
    {
        // A missing key counts as true, so the dialog shows until the box is checked once.
        if (!store.getBoolean(key, true) ) {
            onAccept.run();
        } else {
            showDialog(title, subtitle, description, details,
                affirmationText, store, key, additionalControl,
                context, onAccept );
        }
    }

    /**
     * Create a confirmation dialog with the default cancel label.
     *
     * @param title the title of the dialog window, or null to use a default.
     * @param subtitle the introductory message.
     * @param description short text description of the message, or null if
     *     not available.
     * @param details the long text description of the subtitle and
     *     description.
     * @param affirmationLabel the label of the "OK" button.
     * @param cancelFirst whether the cancel button is the default button.
     * @param context the context of the dialog.
     */
    public DontShowAgainDialog(@Nullable String title,
                               String subtitle,
                               String description,
                               String details,
                               String affirmationLabel,
                               boolean cancelFirst,
                               @NotNull PanelContext
    context)
    {
        // With cancelFirst the dialog shows the warning icon and cancel becomes the default
        // button; otherwise it shows the question icon.
        this(cancelFirst? WARNING_ICON : QUESTION_ICON,
            title, subtitle, description, details, affirmationLabel,
            Messages.cancelLabel(), !cancelFirst, context);
    }

    /**
     * Create a message dialog.
     *
     * @param message the icon message of the dialog.
     * @param title the title of the dialog window, or null to use a default.
     * @param subtitle the introductory message.
     * @param description a concise short text description of the message,
     *     or null if no such text is available.
     * @param details the long text description of the subtitle and
     *     description.
     * @param affirmationLabel the label of the "OK" button.
     * @param negationLabel the label of the "Cancel" or "No" button.
     * @param isDefaultYes Whether the default button is the "OK" button,
     *     else the "Cancel" button.
     * @param context the context of the dialog.
     */
    public DontShowAgainDialog(IconMessage message,
                               @Nullable String title,
                               String subtitle,
                               String description,
                               String details,
                               String affirmationLabel,
                               String negationLabel,
                               boolean isDefaultYes,
                               @NotNull PanelContext context)
    {
        super(message, title, subtitle, description, details, context);

        this.preferAffirmation = isDefaultYes;

        affirmation = new DialogAction(this, affirmationLabel,
            2 );
        cancel = new DialogAction(this, negationLabel, -1);
    }

    /**
     * Create the buttons for the dialog.
     *
     * @param buttonBuilder the builder to create the buttons.
     */
    @Override
    protected Button createButtons(@NotNull DialogButtonBuilder buttonBuilder,
                                   @NotNull SearchInput input) {
        // The check box is added before the buttons; it goes into the OTHER group through
        // addLabelButton().
        if (checkBoxText != null) {
            checkBox = buttonBuilder.addLabelButton(checkBoxText);
            checkBox.setSelection(checkBoxSelected);
            input.add(checkBox);
        }
        Button affirmationButton = createButton(affirmation,
            ButtonType.AFFIRMATION, buttonBuilder, input );
        Button cancelButton = createButton(
            cancel, ButtonType.CANCEL, buttonBuilder,
            cancel.getName().equals(Messages.cancelLabel())?
                null : input );

        // A disabled affirmation (delayed by setOptions()) is never made the default button;
        // cancel takes its place.
        return preferAffirmation && affirmationButton.isEnabled()?
            affirmationButton : cancelButton;
    }

    /**
     * Enable the affirmation after the timeout, if one is set.
     */
    @Override
    protected void startTimeout() {
        super.startTimeout();
        // A zero timeout leaves the affirmation as it is; the default delay of 3 seconds becomes
        // 3000 ms.
        if (timeoutSeconds != 0)
            AppContext2.timerExec(timeoutSeconds * 1000,
                () -> {
                    // The timer can fire after the dialog has closed, so a disposed dialog is left
                    // alone.
                    if (isDisposed())
                        return;

                    affirmation.setEnabled(true);
                }
            );
    }

    /**
     * Close the dialog.
     *
     * @param result the result to set, if any.
     */
    @Override
    protected void close(int result) {
        // Copies the selection before super.close(), so isChecked() later reads the copy rather
        // than the widget.
        if (checkBox != null)
            checkBoxSelected = checkBox.getSelection();
        super.close(result);
    }

    /**
     * Sets the "Don't show again" checkbox and the delayed affirmation from the options, and makes the addresses
     * the texts mark in square brackets ("[www.example.com/page]") links the provider opens.
     */
    public void setOptions(@NotNull OptionFlags options, @Nullable LinkActionProvider links) {
        // The check box label is fixed here; the options only choose whether it shows and its
        // initial state.
        if (options.showCheckBox)
            setCheckBox("Don't show again", options.checkBoxSelected);
        if (options.delayAffirmation) {
            // The affirmation starts disabled and startTimeout() enables it after the delay.
            timeoutSeconds = AFFIRMATION_DELAY_SECONDS;
            affirmation.setEnabled(false);
        }
        // Must be set before the contents are created, since createContents() reads it.
        this.links = links;
    }

    /**
     * Create the contents; with a link provider, the texts with addresses in square brackets become links.
     */
    @Override
    @NotNull
    protected Control createContents(@NotNull Composite parent) {
        Control contents = super.createContents(parent);
        // Only direct Label children of the contents are examined; labels nested deeper stay plain
        // text.
        if (links != null && contents instanceof Composite) {
            for (Control child : ((Composite) contents).getChildren()) {
                if (child instanceof Label && LINK_MARKUP.matcher(((Label) child).getText()).find())
                    replaceByLink((Label) child);
            }
        }
        return contents;
    }

    private void replaceByLink(@NotNull Label label) {
        Matcher matcher = LINK_MARKUP.matcher(label.getText());
        StringBuilder text = new StringBuilder();
        while (matcher.find()) {
            String address = matcher.group(1);
            String url = address.contains("://") ? address : "https://" + address;
            // quoteReplacement keeps '$' and '\' in the address from being read as group
            // references.
            matcher.appendReplacement(text, Matcher.quoteReplacement(
                "<a href=\"" + url + "\">" + address + "</a>"));
        }
        matcher.appendTail(text);
        // Only the WRAP bit of the label's style carries over to the link.
        Link link = new Link(label.getParent(), label.getStyle() & SWT.WRAP);
        link.setText(text.toString());
        link.setFont(label.getFont());
        // The link takes over the label's layout data and position, so it appears where the label
        // was.
        link.setLayoutData(label.getLayoutData());
        link.moveAbove(label);
        // The selection event carries the clicked href and the modifier state for the provider.
        link.addListener(SWT.Selection, event -> links.openLink(event.text, event.stateMask));
        label.dispose();
    }

    public boolean isChecked()
    {
        // Throws when no check box was created; otherwise returns the stored selection.
        if (checkBox == null)
            throw new IllegalValueException("no checkbox defined");
        return checkBoxSelected;
    }

    /**
     * Set a checkbox for this dialog.
     *
     * @param text label for the checkbox
     * @param selected default value
     */
    public void setCheckBox(@NotNull String text, boolean selected)
    {
        this.checkBoxText   = text;
        this.checkBoxSelected       = selected;
    }

    private static void showDialog(@Nullable String title,
                                  String subtitle,
                                  String description,
                                  String details,
                                  String affirmationLabel,
                                  @NotNull PreferenceStore store,
                                  @NotNull String key,
                                  @Nullable Control control,
                                  @NotNull PanelContext
    panel,
                                  @NotNull Runnable onAccept)
    {
        final DontShowAgainDialog confirmDialog =
            new DontShowAgainDialog(title, subtitle, description, details,
                affirmationLabel, false, panel);

        // A dialog opened this way always shows the check box, unchecked at first.
        confirmDialog.setCheckBox(
            "Don't show again", false);

        if (control != null)
            confirmDialog.setAdditionalControl(control);

        // The callback reads the check box when it runs, after the dialog has recorded its
        // selection.
        confirmDialog.open(
            new DontShowAgainCallback(store, key, confirmDialog, onAccept) );
    }

    /**
     * Matches a bracketed run with no whitespace or brackets inside; group 1 is the text between
     * the brackets.
     */
    private static final Pattern LINK_MARKUP = Pattern.compile("\\[([^\\[\\]\\s]+)\\]");

    /**
     * Seconds until a delayed affirmation becomes enabled.
     */
    private static final int AFFIRMATION_DELAY_SECONDS = 3;

    /**
     * Opens the links in the texts, or null if the texts show no links.
     */
    @Nullable
    private LinkActionProvider links;

    private final Action affirmation;

    private final Action cancel;

    private final boolean preferAffirmation;

    /**
     * The label of the optional checkbox.
     */
    private String checkBoxText;

    /**
     * Time to wait before enabling the affirmation.
     */
    private int timeoutSeconds;

    private Button checkBox;

    /**
     * The selection value of the checkbox.
     */
    private boolean checkBoxSelected;
}
