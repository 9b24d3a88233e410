/*
 * Paints a narrow ruler that maps document lines onto its height: each change is drawn as a filled
 * and outlined mark, and the visible lines as a dark frame. setRanges and setVisibleLines store
 * state and ask for a repaint. paint and click both map lines to pixels through lineToY and the
 * same minimum mark height, so what is drawn and what is hit agree. A left click picks the mark
 * nearest the pointer and hands it to the handler.
 */
package nortania;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.Nullable;

/**
 * The narrow strip beside a compare pane showing all changes of the document scaled to its height, and the part
 * now visible; a click on a change selects it.
 */
final class OverviewRuler extends Canvas {
    private static final int WIDTH = 12;
    /**
     * Smallest mark height in pixels, so a one-line change in a long document still shows; a click
     * within this many pixels of a mark also selects it.
     */
    private static final int MIN_MARK_HEIGHT = 3;

    private int lineCount;
    private List<Object> ranges = Collections.emptyList();
    @Nullable
    private OverviewColors<Object> colors;
    @Nullable
    private OverviewHandler handler;
    private int firstVisible;
    /**
     * A lastVisible below firstVisible means there is no visible range, and paint draws no frame.
     */
    private int lastVisible = -1;

    OverviewRuler(Composite parent) {
        super(parent, SWT.NO_BACKGROUND | SWT.DOUBLE_BUFFERED);
        addListener(SWT.Paint, this::paint);
        addListener(SWT.MouseDown, this::click);
    }

    @Override
    public Point computeSize(int wHint, int hHint, boolean changed) {
        // Without hints the ruler asks for WIDTH by 64 pixels.
        return new Point(wHint == SWT.DEFAULT ? WIDTH : wHint, hHint == SWT.DEFAULT ? 64 : hHint);
    }

    void setHandler(@Nullable OverviewHandler handler) {
        this.handler = handler;
    }

    /** Sets the visible lines (both inclusive). */
    void setVisibleLines(int first, int last) {
        // Skips the repaint when the visible range is unchanged.
        if (first == firstVisible && last == lastVisible) {
            return;
        }
        firstVisible = first;
        lastVisible = last;
        redraw();
    }

    /**
     * @param lineCount the document's line count
     * @param ranges    the changes (null: none)
     * @param colors    where each change lies and its colours (null if ranges is null)
     */
    @SuppressWarnings("unchecked")
    void setRanges(int lineCount, @Nullable List ranges, @Nullable OverviewColors colors) {
        this.lineCount = lineCount;
        // Copies the list, so the removal below leaves the caller's list as it was.
        this.ranges = ranges == null ? Collections.emptyList() : new ArrayList<>(ranges);
        // the equal parts between the changes are neither shown nor selected
        this.ranges.removeIf(range -> range instanceof Range && ((Range) range).getKind() == ChangeKind.unchanged);
        this.colors = colors;
        redraw();
    }

    private int lineToY(int line, int height) {
        return lineCount <= 0 ? 0 : (int) ((long) line * height / lineCount);
    }

    private void paint(Event event) {
        final GC gc = event.gc;
        final Rectangle area = getClientArea();
        gc.setBackground(getParent().getBackground());
        // The whole area is filled first because the canvas has NO_BACKGROUND and does not clear
        // itself.
        gc.fillRectangle(area);
        if (lineCount <= 0) {
            return;
        }
        if (colors != null) {
            for (Object range : ranges) {
                final int top = lineToY(colors.getStart(range), area.height);
                // A mark is at least MIN_MARK_HEIGHT tall: start 10, end 10 of 1000 lines in 200
                // pixels gives top 2 and bottom 5.
                final int bottom = Math.max(top + MIN_MARK_HEIGHT, lineToY(colors.getEnd(range), area.height));
                final Color background = colors.getBackground(range);
                final Color foreground = colors.getForeground(range);
                if (background != null) {
                    gc.setBackground(background);
                    gc.fillRectangle(1, top, area.width - 2, bottom - top);
                }
                if (foreground != null) {
                    gc.setForeground(foreground);
                    // The outline is one pixel narrower and shorter than the fill because
                    // drawRectangle covers width + 1 by height + 1 pixels.
                    gc.drawRectangle(1, top, area.width - 3, bottom - top - 1);
                }
            }
        }
        if (lastVisible >= firstVisible) {
            final int top = lineToY(firstVisible, area.height);
            // lastVisible is inclusive, so the frame ends at the line after it; Math.min below
            // keeps the frame inside the area.
            final int bottom = Math.max(top + MIN_MARK_HEIGHT, lineToY(lastVisible + 1, area.height));
            gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW));
            gc.drawRectangle(0, top, area.width - 1, Math.min(bottom, area.height) - top - 1);
        }
    }

    private void click(Event event) {
        // Only left clicks act, and only with a handler, colors and a non-empty document.
        if (handler == null || colors == null || lineCount <= 0 || event.button != 1) {
            return;
        }
        final int height = getClientArea().height;
        Object nearest = null;
        int nearestDistance = Integer.MAX_VALUE;
        for (Object range : ranges) {
            final int top = lineToY(colors.getStart(range), height);
            final int bottom = Math.max(top + MIN_MARK_HEIGHT, lineToY(colors.getEnd(range), height));
            // Zero inside the mark, otherwise the gap to its nearer edge; with the strict
            // less-than below, the first of equally near marks wins.
            final int distance = event.y < top ? top - event.y : event.y > bottom ? event.y - bottom : 0;
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = range;
            }
        }
        // A click more than MIN_MARK_HEIGHT pixels from every mark selects nothing.
        if (nearest != null && nearestDistance <= MIN_MARK_HEIGHT) {
            handler.changeSelected(nearest);
        }
    }
}
