/*
 * Immutable value for one change block: four inclusive line indexes, two per side, with the line
 * counts derived from them, value-based equality and hashing, and a readable form such as [3..4 <>
 * 3..2].
 */
package nortania;

/**
 * One change block of a line diff. The indexes are inclusive; an empty side has {@code to == from - 1}.
 */
public final class DiffRange {
    private final int leftFrom;
    private final int leftTo;
    private final int rightFrom;
    private final int rightTo;

    public DiffRange(int leftFrom, int leftTo, int rightFrom, int rightTo) {
        this.leftFrom = leftFrom;
        this.leftTo = leftTo;
        this.rightFrom = rightFrom;
        this.rightTo = rightTo;
    }

    public int getLeftFrom() {
        return leftFrom;
    }

    public int getLeftTo() {
        return leftTo;
    }

    public int getRightFrom() {
        return rightFrom;
    }

    public int getRightTo() {
        return rightTo;
    }

    /**
     * Gives zero for an empty side: from 5 and to 4 give 4 - 5 + 1 = 0.
     */
    public int getLeftCount() {
        return leftTo - leftFrom + 1;
    }

    public int getRightCount() {
        return rightTo - rightFrom + 1;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DiffRange)) {
            return false;
        }
        DiffRange that = (DiffRange) o;
        return leftFrom == that.leftFrom && leftTo == that.leftTo && rightFrom == that.rightFrom && rightTo == that.rightTo;
    }

    @Override
    public int hashCode() {
        // Folds the four indexes with the multiplier 31 in a fixed order, so ranges that are equal
        // under equals hash alike; int overflow just wraps.
        return ((leftFrom * 31 + leftTo) * 31 + rightFrom) * 31 + rightTo;
    }

    @Override
    public String toString() {
        return "[" + leftFrom + ".." + leftTo + " <> " + rightFrom + ".." + rightTo + "]";
    }
}
