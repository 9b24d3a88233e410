/*
 * Applies the shared set-up of a compare pane's text widget: four-column tabs, no wrapping,
 * read-only.
 */
package nortania;

import org.eclipse.swt.custom.StyledText;
import org.jetbrains.annotations.NotNull;

/**
 * The common set-up of a compare pane's text widget.
 */
final class StyledTextDefaults {
    static final int DEFAULT_TAB_WIDTH = 4;

    private StyledTextDefaults() {
    }

    static void installDefaults(@NotNull StyledText textView) {
        textView.setTabs(DEFAULT_TAB_WIDTH);
        textView.setWordWrap(false);
        textView.setDoubleClickEnabled(true);
        textView.setEditable(false);
        // Two pixels of margin at left and right, none at top and bottom.
        textView.setMargins(2, 0, 2, 0);
    }
}
