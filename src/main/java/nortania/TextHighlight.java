package nortania;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.Nullable;

/**
 * An inner-line change of one line: its columns (start inclusive, end exclusive; equal for an insertion point on
 * this side), the colours it is framed and filled with, and an optional tool tip.
 */
final class TextHighlight {
    final int start;
    final int end;
    @Nullable
    final Color foreground;
    @Nullable
    final Color background;
    @Nullable
    final String label;

    TextHighlight(int start, int end, @Nullable Color foreground, @Nullable Color background, @Nullable String label) {
        this.start = start;
        this.end = end;
        this.foreground = foreground;
        this.background = background;
        this.label = label;
    }
}
