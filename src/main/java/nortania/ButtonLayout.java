package nortania;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;

/**
 * A strategy to lay out the buttons of a {@link DialogButtonBuilder}.
 */
abstract class ButtonLayout {

    /**
     * Layout the controls on the grid.
     *
     * @param grid the grid to add to.
     */
    protected abstract void layout(LayoutBuilder grid);

    /**
     * Create the layout for the given builder.
     *
     * @param dialog the builder holding the controls.
     */
    protected ButtonLayout(DialogButtonBuilder dialog) {
        // The dialog's container must exist before finish() sets its tab list.
        this.dialog = dialog;

        tabControls = new ArrayList();

        if (Platform.isMac()) {
            minButtonWidth = 80;
            spacing = null;
        } else {
            minButtonWidth = 80;
            spacing = null;
        }

        // The theme supplies the spacing used between buttons and groups.
        theme = Theme.getInstance();
    }

    /**
     * Mark the layout as started, so the next control starts a new group.
     */
    protected final void markStarted() {
        // The next control gets a fill column, which opens a gap that separates the groups.
        anyLaidOut = true;
        firstInRow = true;
        // Indentation applies only after some button has been laid out; before that useIndent is
        // false and the gap has no minimum.
        indentUnits = useIndent? theme.getSpacing() : 0;
    }

    /**
     * Layout the extra control, if any.
     *
     * @param grid the grid to add the control to.
     */
    protected final void layoutFirst(LayoutBuilder grid) {
        // The extra control takes a fill column so it absorbs the free width between groups.
        if (dialog.lastControl != null) {
            // Separate from the preceding column:
            if (grid.getLastColumnIndex() >= 0) {
                grid.addColumn(theme.getSpacing() *
                    CompositeMetrics.getScale(dialog.container) );
            }
            grid.addControlWithFlags(
                dialog.lastControl, 0,
                grid.addFillColumn(), false, true,
                false, true );
            anyLaidOut = true;
            firstInRow = false;
        } else {
            anyLaidOut = true;
            firstInRow = true;
            // Without an extra control this only starts a new group, like markStarted(), but with
            // a fixed indent.
            indentUnits = useIndent? 24 : 0;
        }
    }

    /**
     * Layout the buttons managed by the given list.
     *
     * @param controls the controls to add.
     * @param grid the grid to add the buttons to.
     */
    protected final void layoutButtons(List controls,
                                       LayoutBuilder grid)
    {
        // An empty group is never created, so a null list means no controls of that type.
        if (controls == null)
            return;

        int metrics = CompositeMetrics.getScale(dialog.container);

        for (Iterator i = controls.iterator(); i.hasNext(); ) {
            Control control = (Control) i.next();

            // Tab order follows layout order, not the order the controls were added.
            tabControls.add(control);

            // The very first control gets no leading column; later ones get either the group gap
            // or plain spacing.
            if (anyLaidOut) {
                if (firstInRow) {
                    // Indent and spacing are scaled: a spacing of 5 at scale 2 gives a 10-unit
                    // column.
                    grid.addFillColumn(indentUnits * metrics);
                    firstInRow = false;
                }
                else
                    grid.addColumn(theme.getSpacing() * metrics);
            }

            // Push buttons get a minimum width and fill their cell:
            boolean pushButton = control instanceof Button &&
                (control.getStyle() & SWT.PUSH) != 0;

            // A push button gets a minimum width of 80 times the scale (160 at scale 2); check
            // boxes and links get none.
            int columnIndex = grid.addGrowColumn(
                pushButton? minButtonWidth * metrics : 0, spacing );
            grid.addControlWithFlags(
                control, 0, columnIndex, pushButton, true, pushButton, true );

            useIndent = true;
            anyLaidOut = true;
        }
    }

    /**
     * Finish the layout.
     *
     * @param grid the layout to finish.
     */
    protected void finish(LayoutBuilder grid) {
        // A group started but left empty still gets its fill column, so the free width is taken on
        // that side.
        if (anyLaidOut && firstInRow)
            grid.addFillColumn(0);

        dialog.container.setTabList(
            (Control[]) tabControls.toArray(new Control[0]) );
    }

    private final Theme theme;

    final DialogButtonBuilder dialog;

    /**
     * The controls that are considered for tabbing.
     */
    private final List tabControls;

    /**
     * The minimum width for push buttons in the layout.
     */
    private final int minButtonWidth;

    /**
     * The spacing passed to the button columns.
     */
    private final TrackConstraint spacing;

    /**
     * Whether the layout has been started.
     */
    private boolean anyLaidOut;

    /**
     * Whether the next control to add starts a new group.
     */
    private boolean firstInRow;

    /**
     * The indentation to set before the first control of a group.
     *
     * <p>This field is valid iff firstInRow is true.</p>
     */
    private int indentUnits;

    /**
     * Whether new groups should be indented at all.
     */
    private boolean useIndent;
}
