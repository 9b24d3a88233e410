package nortania;

/**
 * The width in pixels a grid column of a {@link LayoutBuilder} is limited to, so that the label columns of panels
 * placed one below the other line up.
 */
public final class ColumnWidth implements TrackConstraint {

    private final int width;

    public ColumnWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }
}
