package nortania;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

/**
 * Turns the per-character syntax classes of a line into per-character foreground colours.
 */
final class ColorSpans {
    private ColorSpans() {
    }

    /**
     * @param spans  the syntax class of each character (may be shorter than the line: the rest is plain)
     * @param length the line's length
     * @return one colour per character (null entries: the widget's foreground)
     */
    @NotNull
    static Color[] toColors(@NotNull Span[] spans, int length, @NotNull LineStyleContext context) {
        final Color[] colors = new Color[length];
        for (int i = 0; i < length; i++) {
            colors[i] = context.getColor(i < spans.length ? spans[i] : null);
        }
        return colors;
    }
}
