package nortania;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A dialog that asks for input: the bold heading of {@link BugReportDialogBase}, a description and the
 * fields of the subclass, above an OK and a Cancel button. The fields
 * registered with the {@link #getEditorRegistry() editor registry} are
 * checked whenever they change, and then the input as a whole
 * ({@link #validateInput()}): while a check fails, OK is disabled and the
 * reason is shown below the fields. OK commits the input with
 * {@link #commitValue()}.
 */
public abstract class DialogPage extends BugReportDialogBase {

    /**
     * Create the dialog.
     *
     * @param style the style of the shell.
     * @param id the id of the dialog (e.g. "fmPack"); it is not shown.
     * @param heading the bold heading above the fields, and the title of the dialog window until
     *     {@link #setTitle} sets another.
     * @param description the text below the heading, or null.
     * @param context the context of the dialog.
     */
    protected DialogPage(int style,
                         @NotNull String id,
                         @NotNull String heading,
                         @Nullable String description,
                         @NotNull PanelContext context) {
        super(style, id, heading, null, context);
        this.description = description;
    }

    /**
     * Create the fields of the dialog.
     *
     * @param parent the parent of the created control.
     *
     * @return the created control.
     */
    @NotNull
    protected abstract Control createControl(@NotNull Composite parent);

    /**
     * Commit the input, which has passed all checks, and close the dialog.
     * Subclasses take the values of their fields and then call this.
     */
    protected void commitValue() {
        close(OK);
    }

    /**
     * Check the input as a whole, once each registered field has passed its
     * own check; by default there is nothing more to check.
     *
     * @throws ValidationException if the input is not valid; its message, if
     *     any, tells the user why.
     */
    protected void validateInput() throws ValidationException {
    }

    /**
     * Return the affirmation of the dialog; its text is the label of the OK
     * button.
     */
    @NotNull
    public final CommitAction getHeaderLabel() {
        return commitAction;
    }

    /**
     * Return the action of the Cancel button, which closes the dialog with
     * {@link #CANCEL}.
     */
    @NotNull
    public final Action getCancelAction() {
        return cancelAction;
    }

    /**
     * Return the context for dialogs opened from this one: they open over
     * this dialog's window.
     */
    @NotNull
    public PanelContext getContext() {
        return new PanelContext(getShell());
    }

    /**
     * Open the dialog centered over the window of the context rather than
     * over the window it was created for (a dialog window cannot change its
     * parent).
     */
    public void setParentShell(@NotNull PanelContext parent) {
        Shell window = parent.getShell();
        if (window == null)
            return;
        getShell().addListener(SWT.Show, (e) -> {
            if (window.isDisposed())
                return;
            Rectangle area = window.getBounds();
            Point size = getShell().getSize();
            getShell().setLocation(area.x + (area.width - size.x) / 2,
                area.y + (area.height - size.y) / 2);
        });
    }

    /**
     * Return the registry of the fields whose input is checked.
     */
    @NotNull
    protected final EditorRegistry getEditorRegistry() {
        return editorRegistry;
    }

    @Override
    @NotNull
    protected Control createContents(@NotNull Composite parent) {
        Composite panel = ControlFactory.createThemedPanel(parent);
        int spacing = Theme.getInstance().getSpacing() *
            CompositeMetrics.getScale(panel);

        LayoutBuilder g = LayoutBuilder.forComposite(panel);
        int column = g.addFillColumn();

        if (description != null) {
            g.addControl(ControlFactory.createTextLabel(description, panel),
                g.addRow(), column);
            g.addRow(2 * spacing);
        }

        g.addControl(createControl(panel), g.addFillRow(), column);

        problemLabel = ControlFactory.createEmptyLabel(panel);
        g.addRow(spacing);
        g.addControl(problemLabel, g.addRow(), column);

        editorRegistry.check();
        return panel;
    }

    /**
     * Create the buttons ({@link #addButtons}) and give the labels and buttons
     * added to {@link #context} their mnemonics.
     */
    @Override
    @Nullable
    protected Button createButtons(@NotNull DialogButtonBuilder buttonBuilder,
                                   @NotNull SearchInput input) {
        addButtons(buttonBuilder);
        context.finish();
        return getShell().getDefaultButton();
    }

    /**
     * Create the buttons of the dialog; by default OK, the default button,
     * and Cancel.
     */
    protected void addButtons(@NotNull DialogButtonBuilder builder) {
        Button ok = builder.addAction(commitAction, ButtonType.AFFIRMATION);
        context.add(ok);
        builder.addAction(cancelAction, ButtonType.CANCEL);
        setDefaultButton(ok);
    }

    @Override
    protected void populateShell(@NotNull Shell shell) {
        super.populateShell(shell);
        focusInitial();
    }

    /**
     * Enable or disable the affirming buttons after the input was checked;
     * by default only OK.
     */
    protected void setOptionsEnabled(boolean enabled) {
        commitAction.setEnabled(enabled);
    }

    /**
     * Put the focus into the field the user most likely fills in first; by
     * default the first checked field (without one it stays on the default
     * button, which a dialog whose input is not yet valid has disabled).
     */
    protected void focusInitial() {
        if (!editorRegistry.fields.isEmpty())
            editorRegistry.fields.get(0).getControl().setFocus();
    }

    /**
     * The affirmation of the dialog: commits the input if it passes all
     * checks.
     */
    public final class CommitAction extends Action {

        CommitAction() {
            super("OK");
        }

        /**
         * Set the label of the OK button.
         */
        public void setText(@NotNull String text) {
            setName(text);
        }

        @Override
        protected void execute() {
            if (editorRegistry.check())
                commitValue();
        }
    }

    /**
     * The fields of the dialog whose input is checked.
     */
    public final class EditorRegistry {

        /**
         * Check the input of the field with the validatable now and whenever
         * it changes.
         */
        public void registerCheckingEditor(@NotNull InputField field,
                                           @NotNull Validatable validatable) {
            fields.add(field);
            validatables.add(validatable);
            field.getControl().addListener(SWT.Modify, (e) -> check());
        }

        /**
         * Check all fields: enable OK if they pass, else disable it and show
         * the reason of the first failure.
         *
         * @return whether all fields passed.
         */
        boolean check() {
            String problem = null;
            for (int i = 0; i < fields.size() && problem == null; i++) {
                try {
                    validatables.get(i).validate(fields.get(i));
                } catch (ValidationException e) {
                    problem = e.getMessage() != null? e.getMessage() : "";
                }
            }
            if (problem == null) {
                try {
                    validateInput();
                } catch (ValidationException e) {
                    problem = e.getMessage() != null? e.getMessage() : "";
                }
            }
            if (problemLabel != null && !problemLabel.isDisposed()) {
                problemLabel.setText(problem != null? problem : "");
                problemLabel.requestLayout();
            }
            setOptionsEnabled(problem == null);
            return problem == null;
        }

        private final List<InputField> fields = new ArrayList<>();

        private final List<Validatable> validatables = new ArrayList<>();
    }

    @Nullable
    private final String description;

    /**
     * Gives the field labels and the buttons of the dialog their mnemonics;
     * subclasses add their labels to it.
     */
    protected final SearchInput context = SearchInput.create();

    private final CommitAction commitAction = new CommitAction();

    private final DialogAction cancelAction =
        new DialogAction(this, Messages.cancelLabel(), CANCEL);

    private final EditorRegistry editorRegistry = new EditorRegistry();

    @Nullable
    private Label problemLabel;
}
