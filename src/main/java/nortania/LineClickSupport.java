package nortania;

import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.jetbrains.annotations.NotNull;

/**
 * Passes mouse clicks on a text widget as line clicks to the {@link LineClickHandler} a supplier gives at that time.
 */
final class LineClickSupport {
    private LineClickSupport() {
    }

    static void install(@NotNull StyledText textView, @NotNull Supplier<LineClickHandler> handlerSupplier) {
        textView.addListener(SWT.MouseDown, event -> {
            final LineClickHandler handler = handlerSupplier.get();
            if (handler == null || textView.getLineCount() == 0) {
                return;
            }
            final int line = textView.getLineIndex(event.y);
            handler.lineClicked(line, event.button, event.count);
        });
    }
}
