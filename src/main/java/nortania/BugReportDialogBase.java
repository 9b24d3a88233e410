package nortania;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A dialog with a bold heading, the content of the subclass and a footer text, above the buttons the subclass
 * creates. Its affirmation, {@link #getAffirmationText()}, closes it through {@link #onClose()}.
 */
public abstract class BugReportDialogBase extends MessageDialogBase {

    /**
     * The result of a dialog closed with its affirmation.
     */
    public static final int OK = 0;

    /**
     * Create the dialog.
     *
     * @param style the style of the shell.
     * @param id the id of the dialog (e.g. "fmSetTime"); it is not shown.
     * @param heading the bold heading above the content, and the title of the dialog window until
     *     {@link #setTitle} sets another.
     * @param footer the text below the content, or null.
     * @param context the context of the dialog.
     */
    protected BugReportDialogBase(int style,
                                  @NotNull String id,
                                  @NotNull String heading,
                                  @Nullable String footer,
                                  @NotNull PanelContext context) {
        super(style, heading, context);
        this.heading = heading;
        this.footer = footer;
    }

    /**
     * Create the buttons of the dialog and set its default button; by default the affirmation, "OK", which is the
     * default button, and Cancel.
     *
     * @param factory the builder to add the buttons to.
     */
    protected void applyResult(@NotNull DialogButtonBuilder factory) {
        setDefaultButton(factory.addAction(getAffirmationText(), ButtonType.AFFIRMATION));
        factory.addAction(new DialogAction(this, Messages.cancelLabel(), CANCEL), ButtonType.CANCEL);
    }

    /**
     * Called after the buttons are created, to arrange them further; does nothing by default.
     */
    protected void layoutButtons() {
    }

    /**
     * Called when the user affirms the dialog: closes it with {@link #OK}. Subclasses take their input first.
     */
    protected void onClose() {
        close(OK);
    }

    /**
     * Return the affirmation of the dialog: its text, "OK", is the label of the button, and it closes the dialog
     * through {@link #onClose()}.
     */
    @NotNull
    protected final Action getAffirmationText() {
        return affirmation;
    }

    @Override
    @Nullable
    protected Button createButtons(@NotNull DialogButtonBuilder buttonBuilder,
                                         @NotNull SearchInput input) {
        applyResult(buttonBuilder);
        layoutButtons();
        return getShell().getDefaultButton();
    }

    /**
     * Called when the user affirms the dialog, before {@link #onClose()}, while its controls still exist:
     * subclasses take the input of their controls here. Does nothing by default.
     */
    protected void initialize() {
    }

    @Override
    protected void populateShell(@NotNull Shell shell) {
        Composite container = ControlFactory.createThemedPanel(shell);
        Composite page = ControlFactory.createThemedPanel(container);
        int spacing = Theme.getInstance().getSpacing() *
            CompositeMetrics.getScale(page);

        LayoutBuilder g = LayoutBuilder.forComposite(page);
        int column = g.addFillColumn();

        Label headingLabel = ControlFactory.createTextLabel(heading, page);
        ConfirmDialog.setBold(headingLabel);
        g.addControl(headingLabel, g.addRow(), column);

        input = SearchInput.create();
        g.addRow(2 * spacing);
        g.addControl(createContents(page), g.addFillRow(), column);

        if (footer != null) {
            g.addRow(2 * spacing);
            g.addControl(ControlFactory.createTextLabel(footer, page),
                g.addRow(), column);
        }

        DialogButtonBuilder buttons = new DialogButtonBuilder(container);
        Button defaultButton = createButtons(buttons, input);
        input.finish();

        layoutBody(page, buttons.build(), container);
        if (defaultButton != null)
            defaultButton.setFocus();
    }

    /**
     * Called by the content's controls when the user changed the input: the affirmation is enabled anew (its
     * {@link Action#canExecute()} may look at the input).
     */
    protected final Runnable modifyListener = () -> getAffirmationText().updateEnabledState();

    /**
     * Gives mnemonics to the labels and buttons of the dialog; content controls add theirs while created.
     */
    protected SearchInput input;

    @NotNull
    private final String heading;

    @Nullable
    private final String footer;

    private final Action affirmation = new Action("OK") {
        @Override
        protected void execute() {
            initialize();
            onClose();
        }
    };
}
