package nortania;

import org.jetbrains.annotations.Nullable;

/**
 * A run of lines of the two side views: [left, leftTo) on the left, [right, rightTo) on the right, unchanged or a change.
 */
public final class Range {
    private final int id;
    private final int left;
    private final int leftTo;
    private final int right;
    private final int rightTo;
    private final ChangeKind kind;
    @Nullable
    private final ChangeDetails details;

    public Range(int id, int left, int leftTo, int right, int rightTo, ChangeKind kind, @Nullable ChangeDetails details) {
        this.id = id;
        this.left = left;
        this.leftTo = leftTo;
        this.right = right;
        this.rightTo = rightTo;
        this.kind = kind;
        this.details = details;
    }

    public int getId() {
        return id;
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

    public ChangeKind getKind() {
        return kind;
    }

    @Nullable
    public ChangeDetails getDetails() {
        return details;
    }

    @Override
    public String toString() {
        return "Range#" + id + " " + kind + " [" + left + "," + leftTo + ") [" + right + "," + rightTo + ")";
    }
}
