package nortania;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A dialog with a body above a row of buttons.
 */
public abstract class MessageDialogBase extends ChoiceResult {

    /**
     * Gives the labels and buttons of the body and of the button row their mnemonics when the dialog opens.
     */
    @NotNull
    protected final SearchInput input = SearchInput.create();

    /**
     * Lay out the body above the buttons, inside the theme's margins. The
     * body takes the space the buttons leave.
     *
     * @param body the content of the dialog.
     * @param buttons the composite with the buttons.
     * @param container the parent of both.
     */
    public static void layoutBody(@NotNull Control body,
                                  @NotNull Control buttons,
                                  @NotNull Composite container) {
        Margins margins = Theme.getInstance().getMargins(container);
        int spacing = Theme.getInstance().getSpacing() *
            CompositeMetrics.getScale(container);

        LayoutBuilder g = LayoutBuilder.forComposite(container);
        g.addColumn(margins.left);
        int column = g.addFillColumn();
        g.addColumn(margins.right);
        g.addRow(margins.top);
        int bodyRow = g.addFillRow();
        g.addRow(2 * spacing);
        int buttonRow = g.addRow();
        g.addRow(margins.bottom);
        g.addControl(body, bodyRow, column);
        g.addControlWithFlags(buttons, buttonRow, column,
            true, true, true, false);
    }

    /**
     * Create the dialog.
     *
     * @param style the style of the shell.
     * @param title the title of the dialog window.
     * @param context the context of the dialog.
     */
    protected MessageDialogBase(int style,
                                @NotNull String title,
                                @NotNull PanelContext context) {
        super(style, title, context);
    }

    /**
     * Create the body of the dialog.
     *
     * @param parent the parent of the body.
     *
     * @return the body.
     */
    @NotNull
    protected abstract Control createContents(@NotNull Composite parent);

    /**
     * Create the buttons of the dialog.
     *
     * @param buttonBuilder the builder to add the buttons to.
     * @param input assigns the mnemonics of the buttons added to it.
     *
     * @return the default button, or null for none.
     */
    @Nullable
    protected Button createButtons(@NotNull DialogButtonBuilder buttonBuilder,
                                   @NotNull SearchInput input) {
        addButtons(buttonBuilder);
        return null;
    }

    /**
     * Add the buttons of the dialog; for dialogs that choose their default button themselves rather than returning
     * it from {@link #createButtons}.
     *
     * @param buttonBuilder the builder to add the buttons to.
     */
    protected void addButtons(@NotNull DialogButtonBuilder buttonBuilder) {
    }

    /**
     * Create a button for the action.
     *
     * @param action the action of the button.
     * @param type the type of the button.
     * @param buttonBuilder the builder to add the button to.
     * @param input assigns a mnemonic to the button, or null for none.
     *
     * @return the button.
     */
    @NotNull
    protected final Button createButton(@NotNull Action action,
                                        @NotNull ButtonType type,
                                        @NotNull DialogButtonBuilder buttonBuilder,
                                        @Nullable SearchInput input) {
        Button button = buttonBuilder.addAction(action, type);
        if (input != null)
            input.add(button);
        return button;
    }

    /**
     * Create a button that closes the dialog with the result.
     *
     * @param text the label of the button.
     * @param result the result to close the dialog with.
     * @param type the type of the button.
     * @param buttonBuilder the builder to add the button to.
     * @param input assigns a mnemonic to the button, or null for none.
     *
     * @return the button.
     */
    @NotNull
    protected final Button addButton(@NotNull String text,
                                     int result,
                                     @NotNull ButtonType type,
                                     @NotNull DialogButtonBuilder buttonBuilder,
                                     @Nullable SearchInput input) {
        return createButton(new DialogAction(this, text, result), type,
            buttonBuilder, input);
    }

    @Override
    protected void populateShell(@NotNull Shell shell) {
        Composite container = ControlFactory.createThemedPanel(shell);
        Control body = createContents(container);

        DialogButtonBuilder buttons = new DialogButtonBuilder(container);
        Button defaultButton = createButtons(buttons, input);
        input.finish();

        layoutBody(body, buttons.build(), container);
        if (defaultButton != null) {
            setDefaultButton(defaultButton);
            defaultButton.setFocus();
        }
    }
}
