package nortania;

/** A text range inside a change block: lines relative to the block's first line, columns in those lines. */
public final class TextSpan {
    private final int startLine;
    private final int startColumn;
    private final int endLine;
    private final int endColumn;

    public TextSpan(int startLine, int startColumn, int endLine, int endColumn) {
        this.startLine = startLine;
        this.startColumn = startColumn;
        this.endLine = endLine;
        this.endColumn = endColumn;
    }

    public int getStartLine() {
        return startLine;
    }

    public int getStartColumn() {
        return startColumn;
    }

    public int getEndLine() {
        return endLine;
    }

    public int getEndColumn() {
        return endColumn;
    }

    /** @return whether the span holds no text (start and end at the same place) */
    public boolean isBlank() {
        return startLine == endLine && startColumn == endColumn;
    }

    @Override
    public String toString() {
        return startLine + ":" + startColumn + "-" + endLine + ":" + endColumn;
    }
}
