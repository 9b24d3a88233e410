package nortania;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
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

        return preferAffirmation && affirmationButton.isEnabled()?
            affirmationButton : cancelButton;
    }

    /**
     * Enable the affirmation after the timeout, if one is set.
     */
    @Override
    protected void startTimeout() {
        super.startTimeout();
        if (timeoutSeconds != 0)
            AppContext2.timerExec(timeoutSeconds * 1000,
                () -> {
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
        if (checkBox != null)
            checkBoxSelected = checkBox.getSelection();
        super.close(result);
    }

    public boolean isChecked()
    {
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

        confirmDialog.setCheckBox(
            "Don't show again", false);

        if (control != null)
            confirmDialog.setAdditionalControl(control);

        confirmDialog.open(
            new DontShowAgainCallback(store, key, confirmDialog, onAccept) );
    }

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
