package nortania;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.Nullable;

/**
 * The narrow strip beside the unified view marking, line by line, the lines of the changes that come from one
 * side; a click on a mark goes to the {@link ChangeBarSource}.
 */
final class ChangeBar extends Canvas {
    private static final int WIDTH = 8;

    @Nullable
    private ChangeBarModel model;
    @Nullable
    private List changes;
    @Nullable
    private ChangeBarPainter painter;
    private int lineCount;
    private int firstVisible;
    private int lastVisible = -1;

    ChangeBar(Composite parent) {
        super(parent, SWT.DOUBLE_BUFFERED);
        addListener(SWT.Paint, this::paint);
        addListener(SWT.MouseDown, event -> {
            if (model != null && painter != null && event.button == 1) {
                model.click(event.y, changes, painter);
            }
        });
    }

    @Override
    public Point computeSize(int wHint, int hHint, boolean changed) {
        return new Point(wHint == SWT.DEFAULT ? WIDTH : wHint, hHint == SWT.DEFAULT ? 64 : hHint);
    }

    void setModel(@Nullable ChangeBarModel model) {
        this.model = model;
        redraw();
    }

    /**
     * @param lineCount the view's line count
     * @param changes   the changes (null: none)
     * @param painter   paints them (null if changes is null)
     */
    void setData(int lineCount, @Nullable List changes, @Nullable ChangeBarPainter painter) {
        this.lineCount = lineCount;
        this.changes = changes;
        this.painter = painter;
        redraw();
    }

    /** The view's visible lines changed (both inclusive): the marks move with them. */
    void setVisibleLines(int first, int last) {
        if (first != firstVisible || last != lastVisible) {
            firstVisible = first;
            lastVisible = last;
            redraw();
        }
    }

    private void paint(Event event) {
        final GC gc = event.gc;
        final Rectangle area = getClientArea();
        gc.setBackground(getParent().getBackground());
        gc.fillRectangle(area);
        if (model == null || changes == null || painter == null || lineCount == 0) {
            return;
        }
        for (Object change : changes) {
            final int start = painter.startLine(change);
            final int end = painter.endLine(change);
            if (start < 0 || end < start || end < firstVisible || start > lastVisible + 1) {
                continue;
            }
            // a change without lines is a mark between two lines
            final int top = model.linePixel(start) - (end == start ? 1 : 0);
            final int bottom = end == start ? top + 3 : model.linePixel(end);
            painter.paint(gc, change, top, bottom, area.width);
        }
    }
}
