package nortania;

import org.eclipse.swt.graphics.Rectangle;
import org.jetbrains.annotations.Nullable;

/**
 * A text pane that {@link ScrollSynchronizer} scrolls together with its partner. The change objects are the
 * blocks both panes share; each pane tells where a block starts and ends in its own lines.
 */
interface SyncedPane {
    Rectangle getClientArea();

    int getLineHeight();

    boolean isVisible();

    int getTopPixel();

    /** The largest top pixel the pane can scroll to. */
    int getMaxScroll();

    /** The pixel offset of the given line, relative to the current top pixel if asked. */
    int pixelsForLines(int lines, boolean relative);

    /** The height of one line, with the line spacing if asked. */
    int lineStep(int line, boolean withSpacing);

    /** Scroll the pane to the given top pixel. */
    void onScrolled(int topPixel);

    /** The line at the given pixel offset from the top of the client area, null below the last line. */
    @Nullable
    Integer lineToOffset(int offset);

    boolean hasChanges();

    @Nullable
    Object changeAtLine(int line);

    @Nullable
    Object previousChangeObj(Object change);

    /** The first line after the block in this pane (exclusive end). */
    Integer endLineObj(Object change);

    /** The first line of the block in this pane. */
    Integer startLineObj(Object change);
}
