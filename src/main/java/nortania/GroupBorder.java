package nortania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A thin frame drawn around a group of controls (e.g. a {@link ChoiceRadioGroup}) on their parent; it is given as
 * the constraint of the group's row in a {@link LayoutBuilder}.
 */
public final class GroupBorder implements TrackConstraint {

    private static final int GAP = 4;

    @Nullable
    private Control control;

    /**
     * Draws the frame around the control from now on.
     */
    public void attach(@NotNull Control control) {
        this.control = control;
        control.getParent().addListener(SWT.Paint, event -> {
            if (control.isDisposed() || !control.isVisible()) {
                return;
            }
            final Rectangle bounds = control.getBounds();
            event.gc.setForeground(control.getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
            event.gc.drawRectangle(bounds.x - GAP, bounds.y - GAP, bounds.width + 2 * GAP - 1,
                                   bounds.height + 2 * GAP - 1);
        });
        control.addListener(SWT.Resize, event -> control.getParent().redraw());
        control.addListener(SWT.Move, event -> control.getParent().redraw());
    }

    @Nullable
    public Control getControl() {
        return control;
    }
}
