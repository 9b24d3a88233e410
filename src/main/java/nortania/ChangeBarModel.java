package nortania;

import java.util.List;

import org.eclipse.swt.custom.StyledText;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Joins a change bar to the unified view it stands beside: where a line is in pixels, and what a click does.
 */
final class ChangeBarModel {
    @NotNull
    private final DiffTextView view;
    private final boolean left;
    @NotNull
    private final ChangeBarSource source;

    ChangeBarModel(@NotNull DiffTextView view, boolean left, @NotNull ChangeBarSource source) {
        this.view = view;
        this.left = left;
        this.source = source;
    }

    /** @return the top pixel of the line in the bar (the view's coordinates) */
    int linePixel(int line) {
        final StyledText text = view.getTextView();
        if (line >= text.getLineCount()) {
            return text.getLinePixel(text.getLineCount() - 1) + text.getLineHeight();
        }
        return text.getLinePixel(line);
    }

    /** Passes a click at the pixel row to the source, if a change of the list lies there. */
    void click(int y, @Nullable List changes, @NotNull ChangeBarPainter painter) {
        final StyledText text = view.getTextView();
        if (changes == null || text.getLineCount() == 0) {
            return;
        }
        final int line = text.getLineIndex(y);
        for (Object change : changes) {
            final int start = painter.startLine(change);
            if (start >= 0 && (line >= start && line < painter.endLine(change) || line == start && start == painter.endLine(change))) {
                source.changeClicked((ConflictRange) change, left);
                return;
            }
        }
    }
}
