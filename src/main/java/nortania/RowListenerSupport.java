package nortania;

import org.eclipse.swt.custom.StyledText;
import org.jetbrains.annotations.NotNull;

/**
 * Calls a {@link RowListener} each time the caret of a text widget comes to another row.
 */
final class RowListenerSupport {
    private RowListenerSupport() {
    }

    static void install(@NotNull RowListener listener, @NotNull StyledText textView) {
        final int[] lastRow = {-1};
        textView.addCaretListener(event -> {
            final int row = textView.getLineAtOffset(event.caretOffset);
            if (row != lastRow[0]) {
                lastRow[0] = row;
                listener.rowChanged(row);
            }
        });
    }
}
