package nortania;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Gives lines of a text widget a background of their own through a line background listener (so it survives
 * text changes that reset the widget's line backgrounds).
 */
final class LineDecorator {
    private final Map<Integer, Color> backgrounds = new HashMap<>();
    @Nullable
    private StyledText textView;

    void install(@NotNull StyledText textView) {
        this.textView = textView;
        textView.addLineBackgroundListener(event -> {
            final Color color = backgrounds.get(textView.getLineAtOffset(event.lineOffset));
            if (color != null) {
                event.lineBackground = color;
            }
        });
    }

    /** Sets the background of a line (null: none of its own). */
    void setBackground(int line, @Nullable Color color) {
        if (color == null) {
            backgrounds.remove(line);
        }
        else {
            backgrounds.put(line, color);
        }
        if (textView != null && !textView.isDisposed()) {
            textView.redraw();
        }
    }

    void clear() {
        backgrounds.clear();
        if (textView != null && !textView.isDisposed()) {
            textView.redraw();
        }
    }
}
