package nortania;

import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The colours a {@link LineStyler} paints a pane's lines with.
 */
interface LineColors {
    /** The colour of text without a syntax class. */
    Color defaultColor(boolean active);

    /** The background of a line outside all changes (null: the widget's). */
    @Nullable
    Color noColor(int lineNumber);

    /** The colour of the border line drawn above the line (a change starts there), or null. */
    @Nullable
    Color beforeColor(int line, boolean isBlock);

    /** The colour of the border line drawn below the line (a change ends there), or null. */
    @Nullable
    Color afterColor(int line, boolean isBlock);

    /** The inner-line changes of the line, as {@link TextHighlight}s. */
    List rowHighlights(int lineNumber);

    /** Whether {@link #rowHighlights(int)} are painted. */
    boolean hasHighlights();

    /** The tool tip of a line, or null. */
    @Nullable
    String tooltipText(DiffStyledText textView, int lineNumber, boolean isWhitespace);

    @NotNull
    Color backgroundColor();

    @NotNull
    Color foregroundColor();
}
