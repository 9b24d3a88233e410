package nortania;

import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a {@link StripePainter} paints for each line of a view: the stripe's background, the marks at the start and
 * end of a change block, the inner-line changes ({@link TextHighlight}s) and the line's text.
 */
public interface StripeColors {
    @NotNull
    Color getBackgroundColor(boolean active);

    /** The colour of the line's gutter, or null for none. */
    @Nullable
    Color getGutterColor(int line);

    /** The colour of the line drawn above the line when a change block starts there, or null. */
    @Nullable
    Color getBlockStartColor(int line, boolean active);

    /** The colour of the line drawn below the line when a change block ends there, or null. */
    @Nullable
    Color getBlockEndColor(int line, boolean active);

    /** The inner-line changes of the line, as {@link TextHighlight}s. */
    @NotNull
    List buildSegments(int line);

    boolean isEnabled();

    /** The text shown for the line, or null for none. */
    @Nullable
    String getLineText(@NotNull EditorText editorText, int line, boolean active);

    /** The colour of lines outside the changes. */
    @NotNull
    Color getDefaultColor();

    /** The colour of lines outside the changes, every other block. */
    @NotNull
    Color getAltColor();
}
