package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * The pixel band of a change in a pane (in document pixels, top and bottom inclusive), and which of its edges the
 * change bar draws: the bottom edge for a change with lines on this side, the top edge for one with none on the other.
 */
final class RangeHighlight {
    final boolean showBottom;
    final boolean showTop;
    final int top;
    final int bottom;
    @NotNull
    final Range range;

    RangeHighlight(boolean showBottom, boolean showTop, int top, int bottom, @NotNull Range range) {
        this.showBottom = showBottom;
        this.showTop = showTop;
        this.top = top;
        this.bottom = bottom;
        this.range = range;
    }
}
