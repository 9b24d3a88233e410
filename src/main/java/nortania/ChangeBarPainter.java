package nortania;

import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;

/**
 * Paints the changes into a change bar.
 */
interface ChangeBarPainter {
    /**
     * @return the lines of the change the bar marks: start inclusive, end exclusive (empty: a mark between the lines;
     *     a start below 0: the bar does not mark the change)
     */
    int startLine(@NotNull Object change);

    int endLine(@NotNull Object change);

    /** Paints the mark of a change between the pixel rows top (inclusive) and bottom (exclusive). */
    void paint(@NotNull GC gc, @NotNull Object change, int top, int bottom, int width);
}
