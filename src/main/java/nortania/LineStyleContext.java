package nortania;

import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a pane knows while it colours one line: the foreground colour of each syntax class ({@link Span}), and the
 * colour of text that has no class.
 */
final class LineStyleContext {
    @NotNull
    private final Map<Span, Color> spanColors;
    @Nullable
    private final Color defaultForeground;

    LineStyleContext(@NotNull Map<Span, Color> spanColors, @Nullable Color defaultForeground) {
        this.spanColors = spanColors;
        this.defaultForeground = defaultForeground;
    }

    /** @return the foreground of the syntax class, or the default foreground (null: the widget's) */
    @Nullable
    Color getColor(@Nullable Span span) {
        if (span == null) {
            return defaultForeground;
        }
        final Color color = spanColors.get(span);
        return color != null ? color : defaultForeground;
    }
}
