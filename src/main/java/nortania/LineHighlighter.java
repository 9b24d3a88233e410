package nortania;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;

/**
 * Paints the mark of the caret line into a pane's line-number gutter.
 */
final class LineHighlighter {
    private LineHighlighter() {
    }

    /**
     * @param line   the caret line
     * @param y      the line's top pixel
     * @param width  the gutter's width (without its separator)
     */
    static void paintHighlight(int line, int y, int width, @NotNull StyledText editor, @NotNull ColorPalette colors,
                               @NotNull GC gc) {
        if (!colors.isCaretLineHighlighted() || width <= 0 || line >= editor.getLineCount()) {
            return;
        }
        final int height = editor.getLineHeight(editor.getOffsetAtLine(line));
        gc.setBackground(colors.getCaretLineBackground());
        gc.fillRectangle(0, y, width, height);
    }
}
