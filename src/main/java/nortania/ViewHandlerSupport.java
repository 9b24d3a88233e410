/*
 * Forwards each key-down on the text widget to the handler and clears doit when the handler
 * returns true, so the widget skips its own handling of that key; a null handler adds nothing.
 */
package nortania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Connects a pane's text widget to its {@link ViewHandler}.
 */
final class ViewHandlerSupport {
    private ViewHandlerSupport() {
    }

    static void attach(@NotNull StyledText textView, @Nullable ViewHandler handler) {
        if (handler == null) {
            return;
        }
        textView.addListener(SWT.KeyDown, event -> {
            if (handler.handleKey(event)) {
                event.doit = false;
            }
        });
    }
}
