package nortania;

import org.jetbrains.annotations.Nullable;

/**
 * A run of lines of the unified view: the left lines [first, middle) followed by the right lines [middle, last).
 * Unchanged runs have first == middle.
 */
public final class ConflictRange extends LineRun {
    private final int first;
    private final int middle;
    private final int last;

    public ConflictRange(int id, int first, int middle, int last, ChangeKind kind, @Nullable ChangeDetails details) {
        super(id, kind, details);
        this.first = first;
        this.middle = middle;
        this.last = last;
    }

    public int getFirstLine() {
        return first;
    }

    public int getMiddleLine() {
        return middle;
    }

    /** Exclusive. */
    public int getLastLine() {
        return last;
    }

    public int getStart() {
        return first;
    }

    /** The last line of the run (inclusive). */
    public int getEnd() {
        return last - 1;
    }

    /** Start of the left part (left) or of the right part. */
    public int getStart(boolean left) {
        return left ? first : middle;
    }

    /** Exclusive end of the left part (left) or of the right part. */
    public int getEnd(boolean left) {
        return left ? middle : last;
    }

    @Override
    public String toString() {
        return "ConflictRange#" + getId() + " " + getKind() + " [" + first + "," + middle + "," + last + ")";
    }
}
