/*
 * Builds the chunks of a 3-way merge by diffing the merge file against each side and walking both
 * block lists in order of merge-file position. Blocks from either side that overlap or touch join
 * into one merge range [from, to), which sideRange maps onto each side with a running line shift.
 * The chunk's kind then follows from which sides contributed.
 */
package nortania;

import java.util.ArrayList;
import java.util.List;

import com.miratra.encoding.io.CancelledException;
import org.jetbrains.annotations.NotNull;

/**
 * The diff3 of a 3-way merge: the line diffs ({@link DiffRunner}) of the merge file against the left and against the
 * right file, joined where their changes overlap or touch. A joined change is a {@link MergeChunk.Kind#CONFLICT} when
 * both sides changed it and their lines differ.
 */
final class ThreeWayDiff {
    private ThreeWayDiff() {
    }

    @NotNull
    static List<MergeChunk> compute(@NotNull String[] left, @NotNull String[] merge, @NotNull String[] right,
                                    @NotNull LineComparator comparator, @NotNull CancelCheck cancelCheck, int limit)
        throws CancelledException {
        // In each DiffRange the left coordinates are merge-file lines and the right ones are side
        // lines, both with an inclusive end, hence the +1 below.
        final List<DiffRange> leftDiff = new DiffRunner(new LineInput(merge, left), comparator, cancelCheck, limit).compute();
        final List<DiffRange> rightDiff = new DiffRunner(new LineInput(merge, right), comparator, cancelCheck, limit).compute();
        final List<MergeChunk> chunks = new ArrayList<>();
        int li = 0;
        int ri = 0;
        // how many lines the side has more than the merge file before the current position
        int leftShift = 0;
        int rightShift = 0;
        while (li < leftDiff.size() || ri < rightDiff.size()) {
            // The chunk starts at the earlier block start in the merge file; on a tie the left
            // block is taken, and the growth loop then pulls in the right one too.
            final boolean startLeft = ri >= rightDiff.size()
                                      || li < leftDiff.size() && leftDiff.get(li).getLeftFrom() <= rightDiff.get(ri).getLeftFrom();
            int from = startLeft ? leftDiff.get(li).getLeftFrom() : rightDiff.get(ri).getLeftFrom();
            int to = from;
            final int firstLeft = li;
            final int firstRight = ri;
            boolean grown = true;
            while (grown) {
                grown = false;
                if (li < leftDiff.size() && leftDiff.get(li).getLeftFrom() <= to) {
                    to = Math.max(to, leftDiff.get(li).getLeftTo() + 1);
                    li++;
                    grown = true;
                }
                if (ri < rightDiff.size() && rightDiff.get(ri).getLeftFrom() <= to) {
                    to = Math.max(to, rightDiff.get(ri).getLeftTo() + 1);
                    ri++;
                    grown = true;
                }
            }
            final int[] leftRange = sideRange(leftDiff, firstLeft, li, from, to, leftShift);
            final int[] rightRange = sideRange(rightDiff, firstRight, ri, from, to, rightShift);
            final boolean leftChanged = li > firstLeft;
            final boolean rightChanged = ri > firstRight;
            final MergeChunk.Kind kind;
            if (leftChanged && rightChanged) {
                kind = sameLines(left, leftRange, right, rightRange, comparator) ? MergeChunk.Kind.BOTH : MergeChunk.Kind.CONFLICT;
            }
            else {
                kind = leftChanged ? MergeChunk.Kind.LEFT : MergeChunk.Kind.RIGHT;
            }
            chunks.add(new MergeChunk(kind, from, to, leftRange[0], leftRange[1], rightRange[0], rightRange[1]));
            // Outside chunks, lines correspond one to one, so the offset after this chunk is the
            // side's end minus the merge end; with left [2,7) against [2,6) it becomes 1.
            leftShift = leftRange[1] - to;
            rightShift = rightRange[1] - to;
        }
        return chunks;
    }

    /** The side's range for the merge range [from, to), from the side's blocks [first, end) in it. */
    @NotNull
    private static int[] sideRange(@NotNull List<DiffRange> diff, int first, int end, int from, int to, int shift) {
        // A side with no block in the chunk kept these lines, so its range is the merge range
        // moved by the shift.
        if (first == end) {
            return new int[] {from + shift, to + shift};
        }
        final DiffRange head = diff.get(first);
        final DiffRange tail = diff.get(end - 1);
        return new int[] {head.getRightFrom() - (head.getLeftFrom() - from), tail.getRightTo() + 1 + (to - tail.getLeftTo() - 1)};
    }

    private static boolean sameLines(@NotNull String[] a, @NotNull int[] aRange, @NotNull String[] b, @NotNull int[] bRange,
                                     @NotNull LineComparator comparator) {
        // Ranges of different length differ; otherwise lines are compared pairwise by the
        // comparator's key.
        if (aRange[1] - aRange[0] != bRange[1] - bRange[0]) {
            return false;
        }
        for (int i = 0; i < aRange[1] - aRange[0]; i++) {
            if (!comparator.key(a[aRange[0] + i]).equals(comparator.key(b[bRange[0] + i]))) {
                return false;
            }
        }
        return true;
    }
}
