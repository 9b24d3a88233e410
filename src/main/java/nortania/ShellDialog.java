package nortania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A dialog showing its content in a separate shell.
 */
public abstract class ShellDialog extends ChoiceResult
{
    /**
     * Create the content of the dialog.
     *
     * @param panel the parent of the created body.
     *
     * @return the created content before the standard buttons.
     */
    @NotNull
    protected abstract Control createContent(@NotNull Composite panel);

    /**
     * Create the dialog.
     *
     * @param style the style of the dialog.
     * @param frameTitle the title of the dialog window.
     * @param context the context of the dialog.
     */
    protected ShellDialog(int style,
                          @NotNull String frameTitle,
                          @NotNull PanelContext context) {
        super(style, frameTitle, context);
    }

    /**
     * Populate the shell with the created controls.
     */
    @Override
    protected void populateShell(@NotNull Shell parent) {
        Composite container = ControlFactory.createThemedPanel(parent);
        Control controls = createContent(container);
        // F1 opens help only when both the topic and the registry are set.
        if (helpId != null && help != null) {
            // F1 shows the help topic
            parent.addListener(SWT.Help, event -> help.showHelp(helpId));
        }
        // On the Mac only sheets get a button row; other Mac dialogs show the content within the
        // margins and no buttons.
        if (!Platform.isMac() || (getShell().getStyle() & SWT.SHEET) != 0 ) {
            DialogButtonBuilder buttons = new DialogButtonBuilder(container);
            if (helpId != null && help != null) {
                // The Help button goes into the OTHER group, away from the close button.
                buttons.addAction(new Action("Help") {
                    @Override
                    protected void execute() {
                        help.showHelp(helpId);
                    }
                }, ButtonType.OTHER);
            }
            Action cancel = new DialogAction(this,
                Messages.closeLabel(), -1);
            // The close button is both the dismissal button and the default button.
            setDefaultButton(buttons.addAction(cancel, ButtonType.CANCEL));
            MessageDialogBase.layoutBody(controls, buttons.build(), container);
        } else {
            Margins margins = Theme.getInstance().getMargins(container);
            LayoutBuilder g = LayoutBuilder.forComposite(container);
            g.addColumn(margins.left);
            g.addFillColumn();
            g.addColumn(margins.right);
            g.addRow(margins.top);
            g.addFillRow();
            g.addRow(margins.bottom);
            // Cell (1, 1) is the fill cell between the margin columns and rows.
            g.addControl(controls, 1, 1);
        }
    }

    /**
     * Give the dialog a help topic: a Help button (and F1) shows it.
     *
     * @param id the help topic id.
     * @param help the help that shows the topic.
     */
    public void setHelp(@NotNull String id, @NotNull HelpRegistry help) {
        this.helpId = id;
        this.help = help;
    }

    /**
     * Return the context of the dialog, the parent of the dialogs it opens.
     */
    @NotNull
    public PanelContext getContext() {
        // Each call builds a new context around the current shell.
        return new PanelContext(getShell());
    }

    /**
     * Open the dialog centered over the window of the control.
     */
    public void setOwner(@NotNull Control owner) {
        setShell(new PanelContext(owner.getShell()));
    }

    /**
     * Show the dialog and wait until the user closes it.
     *
     * @return the result of the user's choice, or {@link #CANCEL}.
     */
    public int open(@NotNull OpenMode mode) {
        // The mode is not passed on; this always opens like open().
        return open();
    }

    @Nullable
    private String helpId;

    @Nullable
    private HelpRegistry help;
}
