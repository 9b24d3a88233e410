package nortania;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.eclipse.swt.custom.LineStyleEvent;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Styles and decorates the lines of a compare pane: the syntax colours and inner-line change backgrounds of each
 * line (as the widget asks for them), and, when the pane is painted, the border lines where changes start and end
 * and the frames of the inner-line changes.
 */
final class LineStyler {
    @NotNull
    private final StyledText textView;
    @NotNull
    private final LineColors lineColors;
    @NotNull
    private final ColorPalette palette;
    @NotNull
    private final Map<Span, Color> spanColors = new IdentityHashMap<>();

    LineStyler(@NotNull StyledText textView, @NotNull LineColors lineColors, @NotNull ColorPalette palette) {
        this.textView = textView;
        this.lineColors = lineColors;
        this.palette = palette;
        spanColors.put(Span.KEYWORD, new Color(127, 0, 85));
        spanColors.put(Span.COMMENT, new Color(63, 127, 95));
        spanColors.put(Span.STRING, new Color(42, 0, 255));
        spanColors.put(Span.NUMBER, new Color(0, 110, 110));
    }

    /**
     * Sets the styles of the line the event asks for: the foreground of each character from the function (null:
     * the default colour for all) and the backgrounds of the line's inner-line changes.
     */
    void styleLine(@NotNull LineStyleEvent event, @Nullable LineColorFunction function) {
        final int length = event.lineText.length();
        if (length == 0) {
            return;
        }
        final int line = textView.getLineAtOffset(event.lineOffset);
        final Color[] foregrounds;
        if (function == null) {
            foregrounds = new Color[length];
        }
        else {
            final LineStyleContext context = new LineStyleContext(spanColors, lineColors.defaultColor(true));
            foregrounds = function.colorsOf(line, length, context);
        }
        final Color[] backgrounds = new Color[length];
        if (lineColors.hasHighlights()) {
            for (Object item : lineColors.rowHighlights(line)) {
                final TextHighlight highlight = (TextHighlight) item;
                final int end = Math.min(length, highlight.end);
                for (int i = Math.max(0, highlight.start); i < end; i++) {
                    backgrounds[i] = highlight.background;
                }
            }
        }

        final List<StyleRange> styles = new ArrayList<>();
        int runStart = 0;
        for (int i = 1; i <= length; i++) {
            if (i == length || !Objects.equals(foregrounds[i], foregrounds[runStart])
                || !Objects.equals(backgrounds[i], backgrounds[runStart])) {
                if (foregrounds[runStart] != null || backgrounds[runStart] != null) {
                    styles.add(new StyleRange(event.lineOffset + runStart, i - runStart,
                                              foregrounds[runStart], backgrounds[runStart]));
                }
                runStart = i;
            }
        }
        event.styles = styles.toArray(new StyleRange[0]);
    }

    /**
     * Paints, over the visible lines, the border lines of the changes and the frames of the inner-line changes.
     *
     * @param topOffset pixels the text is moved down by (above the first line)
     */
    void paint(@NotNull Event event, int topOffset) {
        final int lineCount = textView.getLineCount();
        if (lineCount == 0 || textView.getCharCount() == 0) {
            return;
        }
        final GC gc = event.gc;
        final Rectangle area = textView.getClientArea();
        final int first = textView.getLineIndex(Math.max(0, event.y));
        final int last = textView.getLineIndex(Math.max(0, event.y + event.height - 1));
        final int left = textView.getLeftMargin();
        final int right = area.width - 1;
        for (int line = first; line <= last && line < lineCount; line++) {
            final int top = textView.getLinePixel(line) + topOffset;
            final int bottom = top + textView.getLineHeight(textView.getOffsetAtLine(line)) - 1;
            final Color before = lineColors.beforeColor(line, true);
            if (before != null) {
                gc.setForeground(before);
                gc.drawLine(left, top, right, top);
            }
            final Color after = lineColors.afterColor(line, true);
            if (after != null) {
                gc.setForeground(after);
                gc.drawLine(left, bottom, right, bottom);
            }
            if (lineColors.hasHighlights()) {
                paintHighlights(gc, line, top, bottom);
            }
        }
    }

    private void paintHighlights(GC gc, int line, int top, int bottom) {
        final int lineOffset = textView.getOffsetAtLine(line);
        final int lineLength = textView.getLine(line).length();
        for (Object item : lineColors.rowHighlights(line)) {
            final TextHighlight highlight = (TextHighlight) item;
            final int start = Ranges.clamp(0, highlight.start, lineLength);
            final int end = Ranges.clamp(start, highlight.end, lineLength);
            final Point startPoint = textView.getLocationAtOffset(lineOffset + start);
            final Point endPoint = textView.getLocationAtOffset(lineOffset + end);
            gc.setForeground(highlight.foreground != null ? highlight.foreground : palette.getBorderColor(false));
            if (start == end) {
                // an insertion point: a thin vertical mark
                gc.drawLine(startPoint.x, top, startPoint.x, bottom);
            }
            else {
                gc.drawRectangle(startPoint.x, top, Math.max(1, endPoint.x - startPoint.x - 1), bottom - top);
            }
        }
    }
}
