/*
 * Paints the strip between two compare panes: each changed range becomes a filled quadrilateral
 * from its rows in the left pane to its rows in the right pane, edged by lines along its top and
 * bottom. The panes report their top pixels through ScrollHost, which shifts those rows. A new
 * value redraws the strip and posts a Selection event to the parent.
 */
package nortania;

import java.util.List;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The strip between the two panes of a file compare: joins each change of the left pane to its counterpart in the
 * right one. It learns the panes' scroll positions as they paint, and tells its parent (SWT.Selection) when one of
 * them scrolled, so that the other follows.
 */
final class ScrollLinkBar extends Canvas implements ScrollHost {
    private static final int WIDTH = 32;

    @NotNull
    private final ColorPalette palette;
    @NotNull
    private final Supplier<ComparisonPane> input;
    @Nullable
    private DiffPane leftPane;
    @Nullable
    private DiffPane rightPane;
    /**
     * Top pixel each pane is painted at. Range rows subtract it, so the connectors move with
     * scrolling.
     */
    private int leftTopPixel;
    private int rightTopPixel;

    ScrollLinkBar(@NotNull Composite parent, @NotNull ColorPalette palette, @NotNull Supplier<ComparisonPane> input) {
        super(parent, SWT.DOUBLE_BUFFERED);
        this.palette = palette;
        this.input = input;
        addListener(SWT.Paint, this::paint);
    }

    /** Sets the panes whose changes the bar joins. */
    void setPanes(@NotNull DiffPane leftPane, @NotNull DiffPane rightPane) {
        this.leftPane = leftPane;
        this.rightPane = rightPane;
        redraw();
    }

    @Override
    public Point computeSize(int wHint, int hHint, boolean changed) {
        // 32 pixels wide and 64 high wherever no hint is given.
        return new Point(wHint == SWT.DEFAULT ? WIDTH : wHint, hHint == SWT.DEFAULT ? 64 : hHint);
    }

    void setLeftTopPixel(int topPixel) {
        if (leftTopPixel != topPixel) {
            leftTopPixel = topPixel;
            redraw();
        }
    }

    void setRightTopPixel(int topPixel) {
        if (rightTopPixel != topPixel) {
            rightTopPixel = topPixel;
            redraw();
        }
    }

    @Override
    public void leftScrolled(int topPixel) {
        // Compares before the setter so that scrolled() fires only for a real change. A report
        // that repeats the stored pixel raises no Selection event.
        if (leftTopPixel != topPixel) {
            setLeftTopPixel(topPixel);
            scrolled();
        }
    }

    @Override
    public void rightScrolled(int topPixel) {
        if (rightTopPixel != topPixel) {
            setRightTopPixel(topPixel);
            scrolled();
        }
    }

    /**
     * Posted with asyncExec, so the parent's Selection listeners run after the current event. The
     * parent is checked again because it may be disposed by then.
     */
    private void scrolled() {
        final Composite parent = getParent();
        getDisplay().asyncExec(() -> {
            if (!parent.isDisposed()) {
                parent.notifyListeners(SWT.Selection, new Event());
            }
        });
    }

    private void paint(Event event) {
        final GC gc = event.gc;
        final Rectangle area = getClientArea();
        gc.setBackground(palette.getParentBackground(getParent()));
        gc.fillRectangle(area);
        final ComparisonPane comparison = input.get();
        // The background is filled first, so a missing comparison or pane still leaves a blank
        // strip.
        if (comparison == null || leftPane == null || rightPane == null) {
            return;
        }
        // Difference between the y locations of each pane's text view and this bar. It is added to
        // map pane rows into the bar's coordinates.
        final int leftOffset = leftPane.getTextView().getLocation().y - getLocation().y;
        final int rightOffset = rightPane.getTextView().getLocation().y - getLocation().y;
        gc.setAntialias(SWT.ON);
        for (Range range : (List<Range>) comparison.getItems(false)) {
            if (range.getKind() == ChangeKind.unchanged) {
                continue;
            }
            final RangeHighlight left = leftPane.computeRegion(range, true, true);
            final RangeHighlight right = rightPane.computeRegion(range, true, true);
            // Example: with left.top 400, leftTopPixel 300 and leftOffset 10, the left corner is
            // drawn at y 110.
            final int leftTop = left.top - leftTopPixel + leftOffset;
            final int leftBottom = left.bottom - leftTopPixel + leftOffset;
            final int rightTop = right.top - rightTopPixel + rightOffset;
            final int rightBottom = right.bottom - rightTopPixel + rightOffset;
            // Skips a range only when both bottoms are above the bar or both tops are below it. A
            // range visible on one side is still drawn.
            if (Math.max(leftBottom, rightBottom) < 0 || Math.min(leftTop, rightTop) > area.height) {
                continue;
            }
            // Corners as x,y pairs: left top, right top, right bottom, left bottom. x 0 is the
            // left pane's side and area.width the right pane's.
            final int[] shape = {0, leftTop, area.width, rightTop, area.width, rightBottom, 0, leftBottom};
            gc.setBackground(fillColor(range.getKind()));
            gc.fillPolygon(shape);
            gc.setForeground(palette.getBorderColor(false));
            gc.drawLine(0, leftTop, area.width, rightTop);
            gc.drawLine(0, leftBottom, area.width, rightBottom);
        }
    }

    @NotNull
    private Color fillColor(ChangeKind kind) {
        // Added and removed ranges get their own fill, and every other kind uses the changed
        // colour.
        if (kind == ChangeKind.added) {
            return palette.getAddedBackground(false);
        }
        if (kind == ChangeKind.removed) {
            return palette.getRemovedBackground(false);
        }
        return palette.getChangedBackground(false);
    }
}
