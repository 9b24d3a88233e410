package nortania;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Controls of different grids that get the same width, the widest one's, so that the columns they start line up.
 */
public final class AlignmentGroup {

    private final List<Control> controls = new ArrayList<>();

    /**
     * Adds the control and widens all controls of the group to the widest one.
     */
    public void add(@NotNull Control control) {
        controls.add(control);
        control.addListener(SWT.Dispose, e -> controls.remove(control));

        int width = 0;
        for (Control c : controls) {
            width = Math.max(width, Layouts.computeSize(c).x);
        }
        for (Control c : controls) {
            Layouts.setSizeOverride(c, new Point(width, Layouts.computeSize(c).y));
        }
    }
}
