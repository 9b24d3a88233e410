package nortania;

import org.jetbrains.annotations.Nullable;

/**
 * A run of lines of the two side views: [left, leftTo) on the left, [right, rightTo) on the right, unchanged or a change.
 */
public final class Range extends LineRun {
    private final int left;
    private final int leftTo;
    private final int right;
    private final int rightTo;

    public Range(int id, int left, int leftTo, int right, int rightTo, ChangeKind kind, @Nullable ChangeDetails details) {
        super(id, kind, details);
        this.left = left;
        this.leftTo = leftTo;
        this.right = right;
        this.rightTo = rightTo;
    }

    public int getLeft() {
        return left;
    }

    /** Exclusive. */
    public int getLeftTo() {
        return leftTo;
    }

    public int getRight() {
        return right;
    }

    /** Exclusive. */
    public int getRightTo() {
        return rightTo;
    }

    public int getStart(boolean leftSide) {
        return leftSide ? left : right;
    }

    /** Exclusive. */
    public int getEnd(boolean leftSide) {
        return leftSide ? leftTo : rightTo;
    }

    public int getLength(boolean leftSide) {
        return getEnd(leftSide) - getStart(leftSide);
    }

    @Override
    public String toString() {
        return "Range#" + getId() + " " + getKind() + " [" + left + "," + leftTo + ") [" + right + "," + rightTo + ")";
    }
}
