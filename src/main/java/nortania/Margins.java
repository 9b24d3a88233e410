package nortania;

/**
 * The space on the four sides of a control or panel. For a control in a {@link LayoutBuilder} grid these are the parts
 * of its bounds that lie outside its visible frame (see {@link Layouts#setInsets}).
 */
public final class Margins {
    /** No margins. */
    public static final Margins NONE = new Margins(0, 0, 0, 0);

    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    public Margins(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * Creates margins of [horizontal] on the left and right and [vertical] on the top and bottom.
     */
    public Margins(int horizontal, int vertical) {
        this(horizontal, vertical, horizontal, vertical);
    }

    @Override
    public String toString() {
        return "[" + left + ", " + top + ", " + right + ", " + bottom + "]";
    }
}
