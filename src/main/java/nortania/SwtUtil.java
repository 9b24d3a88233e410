package nortania;

import org.eclipse.swt.custom.StyledText;
import org.jetbrains.annotations.NotNull;

/**
 * Small helpers for SWT text widgets.
 */
final class SwtUtil {
    private SwtUtil() {
    }

    /** @return the lines shown in the widget's client area (end exclusive; at least one line) */
    @NotNull
    static LineSpan getVisibleLines(@NotNull StyledText textView) {
        final int lineCount = Math.max(1, textView.getLineCount());
        final int first = textView.getTopIndex();
        final int height = textView.getClientArea().height;
        final int last = height <= 0 ? first : textView.getLineIndex(height - 1);
        return new LineSpan(first, Math.min(lineCount, Math.max(first, last) + 1));
    }
}
