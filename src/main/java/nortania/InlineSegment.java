package nortania;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An inner-line change on one line: the columns [startColumn, endColumn) of that line, and the text on the
 * other side it corresponds to. lineOffset is the line's index inside its change block.
 */
public final class InlineSegment {
    private final int lineOffset;
    private final int startColumn;
    private final int endColumn;
    @NotNull
    private final TextSpan target;

    /** The other side's text of the change (its tool tip), or null if it has none. */
    @Nullable
    private final String label;

    public InlineSegment(int lineOffset, int startColumn, int endColumn, @NotNull TextSpan target, @Nullable String label) {
        this.label = label;
        this.lineOffset = lineOffset;
        this.startColumn = startColumn;
        this.endColumn = endColumn;
        this.target = target;
    }

    @Nullable
    public String getLabel() {
        return label;
    }

    public int getLineOffset() {
        return lineOffset;
    }

    public int getStartColumn() {
        return startColumn;
    }

    public int getEndColumn() {
        return endColumn;
    }

    @NotNull
    public TextSpan getTarget() {
        return target;
    }

    @Override
    public String toString() {
        return lineOffset + ":" + startColumn + "-" + endColumn + " -> " + target;
    }
}
