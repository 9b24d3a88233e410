package nortania;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A row or column of a {@link LayoutBuilder} grid: its size, its stretch, and the controls and nested grids that lie in
 * it alone (cells spanning several tracks are not listed).
 */
final class GridTrack {
    private final int size;
    private final Stretch stretch;
    /** Kept with the track; the grid does not apply it itself. */
    @Nullable
    private final TrackConstraint constraint;
    private final List<Control> controls = new ArrayList<>();
    private final List<LayoutBuilder> layouts = new ArrayList<>();

    /**
     * @param size       the fixed size of a fixed track, the minimum size of a fill or grow track; 0 sizes the track
     *                   to its content
     * @param stretch    how the track takes part in extra space
     * @param constraint an optional constraint
     */
    GridTrack(int size, @NotNull Stretch stretch, @Nullable TrackConstraint constraint) {
        this.size = size;
        this.stretch = stretch;
        this.constraint = constraint;
    }

    int getSize() {
        return size;
    }

    @NotNull
    Stretch getStretch() {
        return stretch;
    }

    void addControl(@NotNull Control control) {
        controls.add(control);
    }

    void addLayout(@NotNull LayoutBuilder layout) {
        layouts.add(layout);
    }

    /**
     * Returns the controls of this track; disposed controls are dropped first.
     */
    @NotNull
    Iterator<Control> controlIterator() {
        controls.removeIf(Control::isDisposed);
        return controls.iterator();
    }

    @NotNull
    Iterator<LayoutBuilder> layoutIterator() {
        return layouts.iterator();
    }

    @Override
    public String toString() {
        return stretch + "(" + size + ")";
    }
}
