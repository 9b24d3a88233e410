package nortania;

import java.util.HashMap;
import java.util.Map;
import java.util.function.IntFunction;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Gives lines of a text widget a background of their own through a line background listener (so it survives
 * text changes that reset the widget's line backgrounds); the other lines get the fallback's background, as the
 * widget ignores its own line backgrounds while such a listener is installed.
 */
final class LineDecorator {
    private final Map<Integer, Color> backgrounds = new HashMap<>();
    @Nullable
    private StyledText textView;
    @Nullable
    private IntFunction<Color> fallback;

    void install(@NotNull StyledText textView) {
        this.textView = textView;
        textView.addLineBackgroundListener(event -> {
            final int line = textView.getLineAtOffset(event.lineOffset);
            final Color color = backgrounds.get(line);
            if (color != null) {
                event.lineBackground = color;
            }
            else if (fallback != null) {
                event.lineBackground = fallback.apply(line);
            }
        });
    }

    /** Sets the background of the lines without one of their own (null: none). */
    void setFallback(@Nullable IntFunction<Color> fallback) {
        this.fallback = fallback;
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
