package nortania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Watches the selection of a compare pane: runs an action whenever the selection or the caret changes, and tells
 * whether a line lies in the selection.
 */
final class LineActionSupport {
    @NotNull
    private final StyledText textView;
    @Nullable
    private Runnable action;

    LineActionSupport(@NotNull StyledText textView) {
        this.textView = textView;
        textView.addListener(SWT.Selection, event -> runAction());
        textView.addCaretListener(event -> runAction());
    }

    /** Sets the action run on each selection or caret change (replacing the former one). */
    void setAction(@Nullable Runnable action) {
        this.action = action;
    }

    /** @return whether the line holds selected text */
    boolean isLineSelected(int lineNumber) {
        final Point selection = textView.getSelection();
        if (selection.x >= selection.y || lineNumber < 0 || lineNumber >= textView.getLineCount()) {
            return false;
        }
        final int first = textView.getLineAtOffset(selection.x);
        final int last = textView.getLineAtOffset(selection.y - 1);
        return lineNumber >= first && lineNumber <= last;
    }

    private void runAction() {
        if (action != null) {
            action.run();
        }
    }
}
