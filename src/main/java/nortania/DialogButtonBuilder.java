package nortania;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;

/**
 * A builder of a number of actions for a dialog.
 */
public final class DialogButtonBuilder {

    /**
     * Return whether the display aligns the dismissal button on the right.
     *
     * @param display the display to check.
     */
    public static boolean dismissalRightAligned(Display display) {
        // Reads the platform's dismissal alignment; it is only the default that the option can
        // override.
        return display.getDismissalAlignment() == SWT.RIGHT;
    }

    /**
     * Create a button builder.
     *
     * @param parent the composite to create the controls on.
     */
    public DialogButtonBuilder(@NotNull Composite parent) {
        this.parent = parent;
    }

    /**
     * Add an action to the builder.
     *
     * @param action the action to execute.
     * @param type the type of button to generate.
     *
     * @return the generated button.
     */
    @NotNull
    public Button addAction(@NotNull Action action, @NotNull ButtonType type) {
        // The button is created on the shared container; the container is created on first use.
        Button button = ButtonFactory.createButton(action, getContainer());
        addButtonToGroup(button, type);
        return button;
    }

    /**
     * Add a button to the builder.
     *
     * @param factory the factory for the button.
     * @param type the type of the button to generate.
     *
     * @return the generated button.
     */
    @NotNull
    public Button addButton(@NotNull ComponentFactory factory,
                            @NotNull ButtonType type) {
        // The factory must create the button on the given container, or addButtonToGroup() fails
        // its assertion.
        Button button = (Button) factory.createComponent(getContainer());
        addButtonToGroup(button, type);
        return button;
    }

    /**
     * Add a check box with the given label.
     *
     * @param labelText the text to display as the label.
     *
     * @return the created button.
     */
    @NotNull
    public Button addLabelButton(@NotNull String labelText) {
        // Check boxes and links always join the OTHER group.
        return (Button) createControl(
            (parent) -> ControlFactory.createCheckBox(labelText, (Composite) parent) );
    }

    /**
     * Add a link to the builder.
     *
     * @param messageText the text of the link.
     * @param onSelection listener called upon selection.
     *
     * @return the generated link.
     */
    @NotNull
    public Link addLink(@NotNull String messageText, @NotNull Listener onSelection)
    {
        return (Link) createControl(
            (parent) -> ControlFactory.createLink(messageText, onSelection, (Composite) parent) );
    }

    /**
     * Add a control to the builder.
     *
     * @param factory the factory to create the control.
     *
     * @return the created control.
     */
    @NotNull
    public Control addControl(@NotNull ComponentFactory factory) {
        // Only one extra control is allowed per builder; a second call fails the assertion.
        Assertions.assertTrue(lastControl == null);
        // The extra control is not put in any group; only layoutFirst() places it.
        lastControl = (Control) factory.createComponent(getContainer());
        return lastControl;
    }

    /**
     * Generate the button controls.
     *
     * @return the composite containing the buttons.
     */
    @NotNull
    public Control build() {
        // At least one control must have been added, since layout() requires the container to
        // exist.
        return layout(new StandardButtonLayout(this));
    }

    /**
     * Generate the button controls on the alternative side.
     *
     * @return the composite containing the buttons.
     */
    @NotNull
    public Control buildAlternate() {
        // The alternate layout has no place for dangerous affirmations, so none may have been
        // added.
        Assertions.assertTrue(dangerousControls == null);
        return layout(new AlternateButtonLayout(this));
    }

    /**
     * Return the composite for the buttons, created if needed.
     */
    @NotNull
    private Composite getContainer() {
        // Created lazily, so a builder that gets no controls creates no panel.
        if (container == null)
            container = ControlFactory.createThemedPanel(parent);
        return container;
    }

    /**
     * Create a control using a factory.
     *
     * @param factory the factory to create the control.
     */
    @NotNull
    private Control createControl(@NotNull ComponentFactory factory) {
        Control control = (Control) factory.createComponent(getContainer());
        addControlToGroup(control, ButtonType.OTHER);
        return control;
    }

    private void addButtonToGroup(@NotNull Button button ,
                                  @NotNull ButtonType type) {
        // Guards the grid layout, which only handles direct children of the container.
        Assertions.assertTrue(button.getParent() == getContainer());
        addControlToGroup(button, type);
    }

    private void addControlToGroup(@NotNull Control control,
                                   @NotNull ButtonType type) {
        List group = groupFor(type);
        group.add(control);
    }

    /**
     * Return the control group for the given button type.
     */
    @NotNull
    private List groupFor(ButtonType type) {
        // Any type other than the three named ones falls into the OTHER group.
        if (type == ButtonType.AFFIRMATION) {
            affirmationControls = ensureList(affirmationControls);
            return affirmationControls;
        }
        if (type == ButtonType.AFFIRMATION_DANGEROUS) {
            dangerousControls = ensureList(dangerousControls);
            return dangerousControls;
        }
        if (type == ButtonType.CANCEL) {
            cancelControls = ensureList(cancelControls);
            return cancelControls;
        }
        otherControls = ensureList(otherControls);
        return otherControls;
    }

    /**
     * Return the list, created if necessary.
     *
     * @param list the list to ensure availability (or null).
     */
    @NotNull
    private List ensureList(List list) {
        // Lists are created only when a control of that type is added, so layouts must treat null
        // as empty.
        return (list != null) ? list : new ArrayList(2);
    }

    /**
     * Actually create the composite with the controls.
     *
     * @param strategy the strategy determining the layout.
     */
    @NotNull
    private Control layout(ButtonLayout strategy) {
        Composite body = (Composite) Assertions.assertNotNull(container);
        LayoutBuilder g = LayoutBuilder.forComposite(body);
        // The buttons occupy a single row; the strategy adds only columns.
        g.addRow();
        strategy.layout(g);
        // finish() must run after layout(), because it closes the last group and sets the tab list
        // from the laid-out controls.
        strategy.finish(g);
        return body;
    }

    final boolean isRightAligned() {
        // Computed once and kept in a static field, so every later builder uses the first answer,
        // whatever its display.
        if (dismissalAligned == null) {
            boolean systemDefined = dismissalRightAligned(parent.getDisplay());
            // The option decides, with the display's alignment as its default.
            dismissalAligned = rightAlignedOption.getValue(
                systemDefined);
        }
        return dismissalAligned;
    }

    private final Composite parent;

    Composite container;

    /**
     * The controls of type OTHER.
     */
    List otherControls;

    /**
     * The controls of type AFFIRMATION.
     */
    List affirmationControls;

    /**
     * The controls of type AFFIRMATION_DANGEROUS.
     */
    List dangerousControls;

    /**
     * The controls of type CANCEL.
     */
    List cancelControls;

    /**
     * The extra control added by addControl(), if any.
     */
    Control lastControl;

    /**
     * Null until isRightAligned() is first called.
     */
    private static Boolean dismissalAligned;

    private static final AbstractBooleanOption rightAlignedOption =
        new RightAlignedButtonsOption();
}
