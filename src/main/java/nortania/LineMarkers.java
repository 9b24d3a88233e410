/*
 * Draws the unified view's gutter and keeps the caret-line background. setData and clear reset the
 * document, the highlighted line and every background in the LineDecorator. getWidth derives the
 * gutter width from the document's line count. paint fills the area the widget's left margin
 * reserves: gutter background, a one-pixel separator, 1-based line numbers placed at each column's
 * right edge less PADDING, and a coloured mark strip at the left edge. The caret line is shown
 * through the decorator as a line background, not in the gutter.
 */
package nortania;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The gutter of the unified view: the left and the right line number of each line (each column only if asked
 * for), the marks of a {@link LineMarkerSource}, and the caret line's background.
 */
final class LineMarkers {
    /**
     * Space kept on each side of a number column; MARK_WIDTH is the strip at the gutter's left
     * edge that the LineMarkerSource colours.
     */
    private static final int PADDING = 4;
    private static final int MARK_WIDTH = 4;

    @NotNull
    private final StyledText textView;
    @NotNull
    private final ColorPalette palette;
    @NotNull
    private final LineDecorator decorator;
    @Nullable
    private DiffDocument document;
    private boolean leftNumbers;
    private boolean rightNumbers;
    @Nullable
    private LineMarkerSource source;
    /**
     * -1 means no line carries the caret background.
     */
    private int highlightedLine = -1;

    LineMarkers(@NotNull StyledText textView, @NotNull ColorPalette palette, @NotNull LineDecorator decorator) {
        this.textView = textView;
        this.palette = palette;
        this.decorator = decorator;
    }

    /**
     * @param leftNumbers  whether the left line numbers are shown
     * @param rightNumbers whether the right line numbers are shown
     */
    void setData(@NotNull DiffDocument document, boolean leftNumbers, boolean rightNumbers) {
        this.document = document;
        this.leftNumbers = leftNumbers;
        this.rightNumbers = rightNumbers;
        highlightedLine = -1;
        // Clearing the decorator removes every background set through it, not only the caret
        // line's.
        decorator.clear();
    }

    void clear() {
        document = null;
        highlightedLine = -1;
        decorator.clear();
    }

    void setSource(@Nullable LineMarkerSource source) {
        this.source = source;
        textView.redraw();
    }

    void setHighlightedLine(int line) {
        // Staying on the same line does nothing, which spares the decorator's redraw.
        if (line == highlightedLine) {
            return;
        }
        if (highlightedLine >= 0) {
            decorator.setBackground(highlightedLine, null);
        }
        highlightedLine = line;
        // The new line is recorded even when highlighting is off; removing a background that was
        // never set later is harmless.
        if (line >= 0 && palette.isCaretLineHighlighted()) {
            decorator.setBackground(line, palette.getCaretLineBackground());
        }
    }

    /** @return the gutter's width (0 without a document) */
    int getWidth() {
        if (document == null) {
            return 0;
        }
        final int columns = (leftNumbers ? 1 : 0) + (rightNumbers ? 1 : 0);
        final GC gc = new GC(textView);
        try {
            // Digits of the largest line number, at least one for an empty document. Example: 1234
            // lines, "0" 8 pixels wide, both columns: 2 * (4 * 8 + 8) + 4 + 1 = 85, the final 1
            // being the separator pixel that paint draws.
            final int digits = String.valueOf(Math.max(1, document.getCount())).length();
            return columns * (gc.textExtent("0").x * digits + 2 * PADDING) + MARK_WIDTH + 1;
        }
        finally {
            // The GC exists only to measure text and is disposed even if measuring fails.
            gc.dispose();
        }
    }

    void paint(@NotNull Event event) {
        final int width = textView.getLeftMargin();
        if (width <= 0) {
            return;
        }
        final GC gc = event.gc;
        gc.setBackground(palette.getGutterBackground());
        // Every pixel column but the last gets the gutter background; the last takes the parent's
        // background as a separator.
        gc.fillRectangle(0, event.y, width - 1, event.height);
        gc.setBackground(palette.getParentBackground(textView.getParent()));
        gc.fillRectangle(width - 1, event.y, 1, event.height);
        final DiffDocument current = document;
        if (current == null || textView.getLineCount() == 0) {
            return;
        }
        final int columns = (leftNumbers ? 1 : 0) + (rightNumbers ? 1 : 0);
        // The margin left after the separator and the mark strip is shared equally by the shown
        // number columns.
        final int columnWidth = columns == 0 ? 0 : (width - 1 - MARK_WIDTH) / columns;
        final int bottom = event.y + event.height;
        // Lines are drawn only where both the document and the widget have them.
        final int count = Math.min(current.getCount(), textView.getLineCount());
        gc.setForeground(palette.getLineNumberForeground());
        // Only the area being painted is drawn: from the line at its top until a line starts at or
        // below its bottom.
        for (int line = textView.getLineIndex(event.y); line < count; line++) {
            final int y = textView.getLinePixel(line);
            if (y >= bottom) {
                break;
            }
            int right = MARK_WIDTH;
            if (leftNumbers) {
                right += columnWidth;
                // Each column's right edge advances by columnWidth from the end of the mark strip.
                drawNumber(gc, current.getLeftIndex(line), right - PADDING, y);
            }
            if (rightNumbers) {
                right += columnWidth;
                drawNumber(gc, current.getRightIndex(line), right - PADDING, y);
            }
            if (source != null) {
                final org.eclipse.swt.graphics.Color mark = source.markerColor(line);
                if (mark != null) {
                    gc.setBackground(mark);
                    gc.fillRectangle(0, y, MARK_WIDTH, textView.getLineHeight());
                }
            }
        }
    }

    private static void drawNumber(GC gc, int index, int right, int y) {
        // A negative index means the view line has no line on that side, so the cell stays empty;
        // shown numbers are 1-based.
        if (index >= 0) {
            CompositeMetrics.drawText(String.valueOf(index + 1), right, y, gc);
        }
    }
}
