package nortania;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Paints something over the visible lines of a pane for the document it shows.
 */
interface LinePainter {
    /** Sets the document (null: none; nothing is painted). */
    void setContent(@Nullable Object content);

    /**
     * @param firstLine  the first visible line
     * @param lastLine   the last visible line (inclusive)
     * @param clientArea the widget's client area
     * @param event      the paint event
     */
    void paint(int firstLine, int lastLine, @NotNull Rectangle clientArea, @NotNull Event event);
}
