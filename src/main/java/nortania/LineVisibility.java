/*
 * Works out which rows of a side-by-side diff alignment stay shown when unchanged text is folded
 * away, as one bit per unified row. create marks each change range on both sides, padded with
 * context rows; when wrap is off it also marks every row that carries markers. Without context, or
 * with no changes, every row is visible. forSide returns a copy with one more side range revealed,
 * and isVisible reads the result. Short hidden gaps next to visible rows are filled, so blocks
 * merge instead of leaving tiny folds.
 */
package nortania;

import java.util.BitSet;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LineVisibility {
    /**
     * Bit i set means unified row i is shown; forSide works on a clone, so a built instance's bits
     * are not changed by it.
     */
    private final @NotNull BitSet bits;
    private final @NotNull DiffAlignment lines;
    /**
     * The after-context count from create, reused as the gap size when forSide reveals more rows.
     */
    private final int contextSize;

    public static @NotNull LineVisibility create(@NotNull DiffAlignment altelements, @Nullable List changes,
            boolean showContext, @NotNull ContextSettings withContext) {
        int before = withContext.getBefore();
        int after = withContext.getAfter();

        BitSet visible = new BitSet(altelements.getLineCount());
        if (showContext && changes != null && !changes.isEmpty()) {
            Iterator it = changes.iterator();
            while (it.hasNext()) {
                DiffRange nextMarkList = (DiffRange) it.next();
                int line1 = nextMarkList.getLeftFrom();
                int line2 = nextMarkList.getLeftTo();
                int line3 = nextMarkList.getRightFrom();
                int line4 = nextMarkList.getRightTo();
                int start1;
                int end1;
                // A range whose end lies before its start is taken as the span between the two,
                // clamped to the side's rows; for example, from=4 and to=3 marks side rows 3 to 4.
                // Adding one makes the unified end exclusive.
                if (line2 < line1) {
                    start1 = altelements.getLineIndex(Math.max(0, line2), true);
                    end1 = altelements.getLineIndex(Math.min(altelements.getSideCount(true) - 1, line1), true) + 1;
                } else {
                    start1 = altelements.getLineIndex(line1, true);
                    end1 = altelements.getLineIndex(line2, true) + 1;
                }

                int start2;
                int end2;
                if (line4 < line3) {
                    start2 = altelements.getLineIndex(Math.max(0, line4), false);
                    end2 = altelements.getLineIndex(Math.min(altelements.getSideCount(false) - 1, line3), false) + 1;
                } else {
                    start2 = altelements.getLineIndex(line3, false);
                    end2 = altelements.getLineIndex(line4, false) + 1;
                }

                markRange(start1, end1, altelements.getLineCount(), before, after, visible);
                markRange(start2, end2, altelements.getLineCount(), before, after, visible);
            }

            // Rows with markers get their own context only when wrap is off.
            if (!withContext.isWrap()) {
                markChangedLines(altelements, before, after, visible, true);
                markChangedLines(altelements, before, after, visible, false);
            }
        } else {
            // No context requested, or nothing changed: every row is shown.
            visible.set(0, altelements.getLineCount(), true);
        }

        return new LineVisibility(visible, altelements, after);
    }

    private LineVisibility(@NotNull BitSet lines, @NotNull DiffAlignment altelements, int after) {
        this.bits = lines;
        this.lines = altelements;
        this.contextSize = after;
    }

    public boolean isVisible(int line) {
        return this.bits.get(line);
    }

    /**
     * start and end are side rows, with end exclusive and clamped to that side's count (the
     * unified count for unified). The range is added to a copy with no leading padding, and gap
     * merging only within contextSize rows.
     */
    public @NotNull LineVisibility forSide(int start, int end, MergeSide side) {
        int sideCount;
        if (side == MergeSide.left) {
            sideCount = lines.getSideCount(true);
        } else if (side == MergeSide.right) {
            sideCount = lines.getSideCount(false);
        } else {
            Assertions.assertTrue(side == MergeSide.unified);
            sideCount = lines.getLineCount();
        }

        end = Math.min(end, sideCount);
        BitSet lines = (BitSet) this.bits.clone();

        int start2;
        int end2;
        if (side == MergeSide.left) {
            start2 = this.lines.getLineIndex(start, true);
            end2 = this.lines.getLineIndex(end - 1, true) + 1;
        } else if (side == MergeSide.right) {
            start2 = this.lines.getLineIndex(start, false);
            end2 = this.lines.getLineIndex(end - 1, false) + 1;
        } else {
            Assertions.assertTrue(side == MergeSide.unified);
            start2 = start;
            end2 = end;
        }
        markRange(start2, end2, this.lines.getLineCount(), 0, this.contextSize, lines);
        return new LineVisibility(lines, this.lines, this.contextSize);
    }

    private static void markRange(int start, int end, int totalLineCount, int before, int after, BitSet lines) {
        // Pads both ends by before-1 rows within bounds and never shrinks the range: before=3,
        // start=10 and end=12 give 8 to 14 when total allows, while before of 0 or 1 leaves the
        // range as it is.
        int actualStart = Math.min(start, Math.max(0, start - before + 1));
        int actualEnd = Math.max(end, Math.min(totalLineCount, end + before - 1));
        // An empty range, such as an insertion point, is widened by one row on each side so its
        // neighbours show: start=end=5 with before=1 becomes 4 to 6.
        if (actualStart == actualEnd) {
            if (actualStart > 0) {
                actualStart--;
            }
            if (actualEnd < totalLineCount) {
                actualEnd++;
            }
        }

        lines.set(actualStart, actualEnd, true);
        // Because && binds tighter than ||, the rows above are filled in two cases: a visible row
        // lies within after rows above a hidden neighbour, which merges with an earlier block, or
        // the range starts within after rows of the top.
        int beforeStart = Math.max(0, actualStart - after);
        if (actualStart > 0 && !lines.get(actualStart - 1) && hasSetBit(beforeStart, actualStart, lines)
                || actualStart < after) {
            lines.set(beforeStart, actualStart, true);
        }

        // The bottom works the same way: with after=2 and actualEnd=10, a hidden row 10 and a
        // visible row 11 fill rows 10 to 12, and near the end the tail is filled outright.
        int afterEnd = Math.min(totalLineCount, actualEnd + after);
        if (actualEnd < totalLineCount - 1 && !lines.get(actualEnd) && hasSetBit(actualEnd, afterEnd, lines)
                || actualEnd > totalLineCount - after) {
            lines.set(actualEnd, afterEnd, true);
        }

    }

    /**
     * Linear scan over start to end, end exclusive; it returns false when start is at or past end.
     */
    private static boolean hasSetBit(int start, int end, BitSet lines) {
        for (int i = start; i < end; i++) {
            if (lines.get(i)) {
                return true;
            }
        }
        return false;
    }

    /**
     * side true is the left side; each side row is mapped to its unified index, and any row with
     * markers is marked as a one-row range with full context.
     */
    private static void markChangedLines(@NotNull DiffAlignment altelements, int before, int after, BitSet lines,
            boolean side) {
        int sideCount = altelements.getSideCount(side);

        for (int i = 0; i < sideCount; i++) {
            int index = altelements.getLineIndex(i, side);
            if (altelements.getMarkers(index, side).length > 0) {
                markRange(index, index + 1, altelements.getLineCount(), before, after, lines);
            }
        }
    }

}
