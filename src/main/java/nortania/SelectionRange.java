package nortania;

/**
 * Whole lines of an editor: from the line {@link #getFrom()} up to (not including) {@link #getTo()}; an empty range
 * stands for the place before its first line.
 */
public final class SelectionRange {
    private final int from;
    private int to;

    public SelectionRange(int from, int to) {
        this.from = from;
        this.to = to;
    }

    public int getFrom() {
        return from;
    }

    public int getTo() {
        return to;
    }

    /** Makes the range the given number of lines long (after its lines were replaced). */
    void setLineCount(int count) {
        to = from + count;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SelectionRange && ((SelectionRange) o).from == from && ((SelectionRange) o).to == to;
    }

    @Override
    public int hashCode() {
        return from * 31 + to;
    }

    @Override
    public String toString() {
        return "[" + from + "," + to + ")";
    }
}
