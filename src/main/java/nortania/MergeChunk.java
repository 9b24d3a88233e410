package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * One change of a 3-way merge: a line range of the merge file and the ranges of the left and the right file that
 * stand for it. The ends are exclusive; an empty range has {@code from == to}.
 */
final class MergeChunk {
    /** How the left and the right file differ from the merge file here. */
    enum Kind {
        /** Only the left file differs. */
        LEFT,
        /** Only the right file differs. */
        RIGHT,
        /** Both differ, and the same way. */
        BOTH,
        /** Both differ, each its own way. */
        CONFLICT
    }

    @NotNull
    private final Kind kind;
    private final int mergeFrom;
    private final int mergeTo;
    private final int leftFrom;
    private final int leftTo;
    private final int rightFrom;
    private final int rightTo;

    MergeChunk(@NotNull Kind kind, int mergeFrom, int mergeTo, int leftFrom, int leftTo, int rightFrom, int rightTo) {
        this.kind = kind;
        this.mergeFrom = mergeFrom;
        this.mergeTo = mergeTo;
        this.leftFrom = leftFrom;
        this.leftTo = leftTo;
        this.rightFrom = rightFrom;
        this.rightTo = rightTo;
    }

    @NotNull
    Kind getKind() {
        return kind;
    }

    int getMergeFrom() {
        return mergeFrom;
    }

    int getMergeTo() {
        return mergeTo;
    }

    /** The start of the side's range (left or right). */
    int getFrom(boolean left) {
        return left ? leftFrom : rightFrom;
    }

    /** The exclusive end of the side's range (left or right). */
    int getTo(boolean left) {
        return left ? leftTo : rightTo;
    }

    /** Whether the side (left or right) differs from the merge file here. */
    boolean isChangedOn(boolean left) {
        return kind == Kind.BOTH || kind == Kind.CONFLICT || kind == (left ? Kind.LEFT : Kind.RIGHT);
    }

    @Override
    public String toString() {
        return kind + "[" + mergeFrom + "," + mergeTo + ") L[" + leftFrom + "," + leftTo + ") R[" + rightFrom + "," + rightTo + ")";
    }
}
