/*
 * Merges the lines of a left and a right text into one list of rows and offers left, right and
 * unified views over that list. align walks the diff blocks in order. For each block it emits
 * shared rows for the gap before it, then the block's left rows, then its right rows, and it ends
 * with shared rows for the tail; without blocks it emits every left row and then every right row.
 * Each row stores its texts, line numbers, fragments, block and inner changes. Three ascending
 * index arrays list which rows each view shows, and the line view classes and lookup methods read
 * them.
 */
package nortania;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.util.io.TextUtil;

public class DiffAlignment {
    /**
     * Shared zero-length result returned in place of null when a row has no markers.
     */
    static final Object [] EMPTY = new Object[0];

    /**
     * Row positions, strictly ascending, shown in the left view (shared and left-only rows);
     * rightIndexes holds the shared and right-only rows in the same way.
     */
    final int [] leftIndexes;
    final int [] rightIndexes;
    /**
     * Row positions shown in the unified view: every row except an empty last line that align
     * chose to hide on either side.
     */
    final int [] unifiedIndexes;

    /**
     * Per-side line counts minus any empty last line hidden from the unified view; only the
     * unified view reports these.
     */
    final int leftCount;
    final int rightCount;

    /**
     * LineOrigin code of each row, so its length is the total row count.
     */
    private final byte [] origins;
    /**
     * Per-row texts. A left-only row also stores its left text in rightTexts and a right-only row
     * stores its right text in leftTexts; unifiedTexts may add a newline to the last left line.
     */
    final String [] leftTexts, rightTexts, unifiedTexts;
    /**
     * Zero-based line number in each side's content, or -1 on the side where the row does not
     * exist.
     */
    final int[] leftLineNumbers, rightLineNumbers;

    /**
     * Per-row character spans, one per character of the row's text, as the constructor checks.
     */
    private final Span[] [] leftFragments;
    private final Span[] [] rightFragments;

    /**
     * Diff block of each row, null for shared rows.
     */
    private final DiffRange[] blocks;
    private final List [] innerChanges;

    /**
     * Row-indexed marker arrays, null when that side's attribute map was empty; single entries are
     * null for rows without markers.
     */
    final @Nullable Object [] [] leftMarkers;
    final @Nullable Object [] [] rightMarkers;

    private final @NotNull Context owner;

    /**
     * Preconditions: each side has at least one line, its last line has no trailing separator, and
     * the fragment and inner-change arrays hold one entry per line. Blocks must come in ascending
     * order, and each gap between blocks must be as long on the left as on the right, because the
     * gap loop is bounded only by the right index. Lines in gaps and in the tail must have null
     * inner changes.
     */
    public static DiffAlignment align(
        @NotNull List leftContent, @NotNull List rightContent,
        @NotNull Span [] [] leftFragments, @NotNull Span [] [] rightFragments,
        @Nullable List diffBlocks,
        @NotNull List [] leftInnerChanges, @NotNull List [] rightInnerChanges,
        @NotNull Context owner, @NotNull Attributes attributes
    ) {
        Assertions.assertTrue(1 <= leftContent.size() && !TextUtil.endsWithLineSeparator((String) leftContent.get(leftContent.size() - 1)));
        Assertions.assertTrue(1 <= rightContent.size() && !TextUtil.endsWithLineSeparator((String) rightContent.get(rightContent.size() - 1)));
        Assertions.assertTrue(leftContent.size() == leftFragments.length);
        Assertions.assertTrue(leftContent.size() == leftInnerChanges.length);
        Assertions.assertTrue(rightContent.size() == rightFragments.length);
        Assertions.assertTrue(rightContent.size() == rightInnerChanges.length);

        int leftLast = leftContent.size() - 1;
        String leftLastContent = (String) leftContent.get(leftLast);
        boolean leftNewLine = !TextUtil.endsWithLineSeparator(leftLastContent);
        boolean leftEmpty = "".equals(leftLastContent);

        int rightLast = rightContent.size() - 1;
        boolean rightEmpty = "".equals(rightContent.get(rightLast));

        List origins = new ArrayList<>();
        List leftData = new ArrayList<>(leftContent.size());
        List rightData = new ArrayList<>(rightContent.size());
        List unifiedData = new ArrayList<>(rightContent.size());

        List leftIndexes = new ArrayList<>();
        List rightIndexes = new ArrayList<>();
        List unifiedIndexes = new ArrayList<>();

        List leftNumbers = new ArrayList<>();
        List rightNumbers = new ArrayList<>();

        List diffBlocksAligned = new ArrayList<>(rightContent.size());
        List innerChangesAligned = new ArrayList<>();
        List leftFragmentsAligned = new ArrayList<>();
        List rightFragmentsAligned = new ArrayList<>();

        // 1 if the empty last line of that side is left out of the unified view
        int skipLeft = 0;
        // Set for each block and again before the right rows; only its final value reduces
        // rightCount.
        int skipRight = 0;

        if (diffBlocks != null) {
            // Last indexes of the previous block, so each gap starts one past them; -1 makes the
            // first gap start at 0.
            int lastLeftTo = -1, lastRightTo = -1;
            // leftLine and rightLine count the lines emitted per side; unified is the next row
            // position.
            int leftLine = 0, rightLine = 0, unified = 0;

            for (DiffRange block : (List<DiffRange>) diffBlocks) {
                int leftFrom = block.getLeftFrom();
                int leftTo = block.getLeftTo();
                int rightFrom = block.getRightFrom();
                int rightTo = block.getRightTo();

                for (int left = lastLeftTo + 1, right = lastRightTo + 1; right < rightFrom; left++, right++) {
                    // unchanged
                    leftIndexes.add(unified);
                    rightIndexes.add(unified);
                    unifiedIndexes.add(unified);
                    ++unified;

                    origins.add(LineOrigin.common);
                    String leftLineContent = (String) leftContent.get(left);
                    String rightLineContent = (String) rightContent.get(right);
                    leftData.add(leftLineContent);
                    rightData.add(rightLineContent);
                    unifiedData.add(rightLineContent);

                    Assertions.assertTrue(leftInnerChanges [left] == null && rightInnerChanges [right] == null);
                    diffBlocksAligned.add(null);
                    innerChangesAligned.add(null);
                    leftFragmentsAligned.add(leftFragments [left]);
                    rightFragmentsAligned.add(rightFragments [right]);

                    leftNumbers.add(leftLine++);
                    rightNumbers.add(rightLine++);
                }

                // False when this block's right rows start past the last right line, or start on
                // it while it is empty. Example: right lines "a\n", "b\n", "" give rightLast 2;
                // rightFrom 2 yields false and rightFrom 1 yields true.
                boolean rightRemains = !(rightFrom >= rightLast && (rightFrom != rightLast || "".equals(rightContent.get(rightLast))));
                boolean addNewLine = leftNewLine && rightRemains;  // last left line gets a newline when right lines follow it

                for (int left = leftFrom; left <= leftTo; left++) {
                    boolean lastLeftLine = left == leftLast;

                    // left
                    leftIndexes.add(unified);
                    if (!lastLeftLine || !leftEmpty) {  // skip empty last line
                        unifiedIndexes.add(unified);
                    } else {
                        // The row stays in the left view, but skipLeft makes leftCount leave it
                        // out.
                        skipLeft = 1;
                    }
                    ++unified;

                    origins.add(LineOrigin.left);
                    String leftLineContent = (String) leftContent.get(left);
                    leftData.add(leftLineContent);
                    rightData.add(leftLineContent);
                    // The added newline keeps checkSeparators satisfied when right rows follow the
                    // last left line in the unified view.
                    unifiedData.add(lastLeftLine && addNewLine ? leftLineContent + '\n' : leftLineContent);

                    diffBlocksAligned.add(block);
                    innerChangesAligned.add(leftInnerChanges [left]);
                    leftFragmentsAligned.add(leftFragments [left]);
                    rightFragmentsAligned.add(leftFragments [left]);

                    leftNumbers.add(leftLine++);
                    rightNumbers.add(-1);
                }

                // Hides the empty last right line from the unified view when the last unified row
                // so far has no separator. If it were shown, that earlier row would no longer be
                // last and would fail the separator check.
                skipRight = rightEmpty && unifiedIndexes.size() > 0
                    && !TextUtil.endsWithLineSeparator((String) unifiedData.get((int)unifiedIndexes.get(unifiedIndexes.size() - 1))) ? 1 : 0;

                for (int right = rightFrom; right <= rightTo; right++) {
                    // right
                    rightIndexes.add(unified);
                    // Only the last right line can be hidden, and only when skipRight is set.
                    if (right < rightLast || skipRight == 0) {
                        unifiedIndexes.add(unified);
                    }
                    ++unified;

                    origins.add(LineOrigin.right);
                    String rightLineContent = (String) rightContent.get(right);
                    leftData.add(rightLineContent);
                    rightData.add(rightLineContent);
                    unifiedData.add(rightLineContent);
                    diffBlocksAligned.add(block);
                    innerChangesAligned.add(rightInnerChanges[right]);
                    leftFragmentsAligned.add(rightFragments [right]);
                    rightFragmentsAligned.add(rightFragments [right]);

                    leftNumbers.add(-1);
                    rightNumbers.add(rightLine++);
                }

                lastLeftTo = leftTo;
                lastRightTo = rightTo;
            }

            // Resumes from the per-side counts, pairing the remaining lines until the shorter side
            // runs out.
            for (int left = leftLine, right = rightLine; left < leftContent.size() && right < rightContent.size(); ++left, ++right) {
                // more unchanged lines at end
                leftIndexes.add(unified);
                rightIndexes.add(unified);
                unifiedIndexes.add(unified);
                ++unified;

                origins.add(LineOrigin.common);
                String leftLineContent = (String) leftContent.get(left);
                String rightLineContent = (String) rightContent.get(right);
                // A tail line carrying inner changes breaks the alignment contract, so this fails
                // with the counters needed to trace it.
                if (leftInnerChanges [left] != null || rightInnerChanges [right] != null) {
                    throw new ConsistencyException("inner-blocks-null;leftIndex=" + left + ";rightIndex=" + right + ";leftSize=" + leftContent.size() + ";rightSize=" + rightContent.size() + ";lastLeftTo="
                        + lastLeftTo + ";lastRightTo=" + lastRightTo);
                }
                leftData.add(leftLineContent);
                rightData.add(rightLineContent);
                unifiedData.add(rightLineContent);
                leftFragmentsAligned.add(leftFragments [left]);
                rightFragmentsAligned.add(rightFragments [right]);

                // The loop indexes equal the line numbers here, because leftLine and rightLine
                // counted every earlier line.
                leftNumbers.add(left);
                rightNumbers.add(right);

                diffBlocksAligned.add(null);
                innerChangesAligned.add(null);
            }
        } else {
            // no blocks: all left lines, then all right lines
            int unified = 0;

            // False only when the right side is a single empty line, in which case no real right
            // text follows the left text.
            boolean rightNewLine = !(rightContent.size() < 2 && rightEmpty);
            boolean leftNewLine2 = leftNewLine && rightNewLine;

            for (int left = 0; left < leftContent.size(); ++left) {
                // left
                String leftLineContent = (String) leftContent.get(left);

                boolean lastLeftLine = left == leftLast;

                leftIndexes.add(unified);
                // The empty last left line is kept when the right side is a lone empty line.
                // Example: left "a\n", "" with right "" keeps the unified view "a\n", "" and then
                // hides the right line.
                if (!lastLeftLine || !leftEmpty || !rightNewLine) {  // skip empty last line
                    unifiedIndexes.add(unified);
                } else {
                    skipLeft = 1;
                }
                ++unified;

                origins.add(LineOrigin.left);
                leftData.add(leftLineContent);
                rightData.add(leftLineContent);
                unifiedData.add(lastLeftLine && leftNewLine2 ? leftLineContent + '\n' : leftLineContent);

                leftFragmentsAligned.add(leftFragments [left]);
                rightFragmentsAligned.add(leftFragments [left]);

                leftNumbers.add(left);
                rightNumbers.add(-1);

                innerChangesAligned.add(null);
            }

            // Example: left "a" with right "" gives skipRight 1, so the unified view shows only
            // "a" and rightCount is 0.
            skipRight = !rightNewLine && rightEmpty && unifiedIndexes.size() > 0
                && !TextUtil.endsWithLineSeparator((String) unifiedData.get((int)unifiedIndexes.get(unifiedIndexes.size() - 1))) ? 1 : 0;

            for (int right = 0; right < rightContent.size(); ++right) {
                // right
                String rightLineContent = (String) rightContent.get(right);

                rightIndexes.add(unified);
                if (right < rightLast || skipRight == 0) {
                    unifiedIndexes.add(unified);
                }
                ++unified;

                origins.add(LineOrigin.right);
                leftData.add(rightLineContent);
                rightData.add(rightLineContent);
                unifiedData.add(rightLineContent);
                leftFragmentsAligned.add(rightFragments [right]);
                rightFragmentsAligned.add(rightFragments [right]);

                leftNumbers.add(-1);
                rightNumbers.add(right);
                innerChangesAligned.add(null);
            }
        }

        // Enum values are stored as their byte codes, one byte per row.
        byte [] originsArray = new byte [origins.size()];
        for (int i = 0; i < origins.size(); ++i) {
            originsArray [i] = ((LineOrigin) origins.get(i)).code;
        }

        // Throws ConsistencyException unless every unified line but the last ends with a separator
        // and the last does not.
        checkSeparators(unifiedIndexes, unifiedData, leftIndexes.size(), rightIndexes.size());
        // Example: left "a\n", "" with right "b" and no blocks hides the empty left line, so
        // leftCount is 2 - 1 = 1.
        int contentLeftSize = leftIndexes.size() - (skipLeft != 0 ? 1 : 0);
        int contentRightSize = rightIndexes.size() - (skipRight != 0 ? 1 : 0);
        int [] leftIndexArray = toIndexArray(leftIndexes);
        int [] rightIndexArray = toIndexArray(rightIndexes);
        // Left markers come from the options map and right markers from the extras map, each keyed
        // by side line index.
        Object [] [] leftMarkers = buildMarkers(attributes.getOptions(), leftIndexArray, origins.size());
        Object [] [] rightMarkers = buildMarkers(attributes.getExtras(), rightIndexArray, origins.size());
        return new DiffAlignment(
            leftIndexArray, rightIndexArray, toIndexArray(unifiedIndexes), contentLeftSize, contentRightSize,
            originsArray,
            (String []) leftData.toArray(n -> new String[n]), (String []) rightData.toArray(n -> new String[n]), (String []) unifiedData.toArray(n -> new String[n]),
            ((List<Integer>) leftNumbers).stream().mapToInt(Integer::intValue).toArray(), ((List<Integer>) rightNumbers).stream().mapToInt(Integer::intValue).toArray(),

            (Span[][]) leftFragmentsAligned.toArray(n -> new Span[n][]), (Span[][]) rightFragmentsAligned.toArray(n -> new Span[n][]),
            (DiffRange []) diffBlocksAligned.toArray(n -> new DiffRange[n]), (List[]) innerChangesAligned.toArray(n -> new List[n]),
            leftMarkers,
            rightMarkers,
            owner);
    }

    private DiffAlignment(
        int [] leftIndexes, int [] rightIndexes, int [] unifiedIndexes, int leftCount, int rightCount, byte [] origins,
        String [] leftData, String [] rightData, String [] unifiedData, int[] leftNumbers, int[] rightNumbers,
        Span[] [] leftFragments, Span[] [] rightFragments, DiffRange[] blocks, List [] innerChanges,
        @Nullable Object [] [] leftMarkers, @Nullable Object [] [] rightMarkers, @NotNull Context owner
    ) {
        // Views may hide rows, so the index arrays may be shorter than the row count, while every
        // per-row array must match it exactly.
        Assertions.assertTrue(leftIndexes.length <= origins.length);
        Assertions.assertTrue(rightIndexes.length <= origins.length);
        Assertions.assertTrue(unifiedIndexes.length <= origins.length);
        Assertions.assertTrue(origins.length == leftData.length);
        Assertions.assertTrue(origins.length == rightData.length);
        Assertions.assertTrue(origins.length == leftNumbers.length);
        Assertions.assertTrue(origins.length == rightNumbers.length);

        Assertions.assertTrue(origins.length == leftFragments.length);
        Assertions.assertTrue(origins.length == rightFragments.length);
        Assertions.assertTrue(origins.length == innerChanges.length);

        Assertions.assertTrue(leftMarkers == null || origins.length == leftMarkers.length);
        Assertions.assertTrue(rightMarkers == null || origins.length == rightMarkers.length);

        verifyFragments(rightData, rightFragments);
        verifyFragments(leftData, leftFragments);

        this.leftIndexes = leftIndexes;
        this.rightIndexes = rightIndexes;
        this.unifiedIndexes = unifiedIndexes;

        this.leftCount = leftCount;
        this.rightCount = rightCount;

        this.origins = origins;
        this.leftTexts = leftData;
        this.rightTexts = rightData;
        this.unifiedTexts = unifiedData;
        this.leftLineNumbers = leftNumbers;
        this.rightLineNumbers = rightNumbers;

        this.leftFragments = leftFragments;
        this.rightFragments = rightFragments;
        this.blocks = blocks;
        this.innerChanges = innerChanges;
        this.leftMarkers = leftMarkers;
        this.rightMarkers = rightMarkers;
        this.owner = owner;
    }

    public @NotNull Context getOwner() {
        return owner;
    }

    /**
     * Total rows across both sides, not the length of any one view.
     */
    public int getLineCount() { return origins.length; }

    /**
     * Length of that side's view, including an empty last line that the unified view hides.
     */
    public int getSideCount(boolean left) {
        return left ? leftIndexes.length : rightIndexes.length;
    }

    /**
     * Takes a row position, not a view position, and returns -1 where the row is absent on that
     * side.
     */
    public int getLineNumber(int line, boolean left) {
        return (left ? leftLineNumbers : rightLineNumbers) [line];
    }

    public List getInnerChanges(int line) {
        return innerChanges[line];
    }

    /**
     * Row-indexed; falls back to EMPTY when the side has no marker table or the row has no entry.
     */
    public @NotNull Object [] getMarkers(int line, boolean left) {
        Object [] [] markersArray = left ? leftMarkers : rightMarkers;
        Object [] markers = markersArray != null ? markersArray [line] : null;
        return markers != null ? markers : EMPTY;
    }

    public Span[] getFragments(int line, boolean left) {
        return left ? leftFragments [line] : rightFragments [line];
    }

    /**
     * Maps a position in the side's view to its row position.
     */
    public int getLineIndex(int index, boolean left) {
        return (left ? leftIndexes : rightIndexes) [index];
    }

    public int getUnifiedIndex(int lineIndex) {
        return unifiedIndexes[lineIndex];
    }

    /**
     * Maps a row position back to a view position by binary search; searchLine decides where rows
     * the view does not show go.
     */
    public int findLine(int lineIndex, boolean left, boolean allowEmpty) {
        return searchLine((left ? leftIndexes : rightIndexes), lineIndex, allowEmpty);
    }

    public int findUnifiedLine(int lineIndex, boolean allowEmpty) {
        return searchLine(unifiedIndexes, lineIndex, allowEmpty);
    }

    public List getTexts(boolean left) {
        // Returns the side's texts in view order, so rows from the other side and hidden rows are
        // left out.
        return selectTexts(left ? leftTexts : rightTexts, left ? leftIndexes : rightIndexes);
    }

    /**
     * Each call returns a new view object backed by this alignment's arrays.
     */
    public LineView getLineView(boolean left) {
        return left ? new LeftLineView(this) : new RightLineView(this);
    }

    public LineView getUnifiedView() {
        return new UnifiedLineView(this);
    }

    private List selectTexts(String [] data, int [] indexes) {
        List result = new ArrayList<>();
        for (int index : indexes) {
            result.add(data [index]);
        }
        return result;
    }

    /**
     * Each text must have exactly one Span per character.
     */
    private static void verifyFragments(String [] texts, Span[] [] fragments) {
        for (int i = 0; i <  texts.length; ++i) {
            Assertions.assertTrue(texts [i].length() == fragments [i].length);
        }
    }

    /**
     * Puts each map entry at the row its side line maps to through lineIndexes, so keys must be
     * valid side line indexes. An empty map gives null rather than an all-null table.
     */
    private static @Nullable Object [] [] buildMarkers(Map markers, int [] lineIndexes, int allSize) {
        if (markers.isEmpty()) {
            return null;
        }

        Object [] [] allMarkers = new Object [allSize] [];
        Set linesWithMarkers = markers.keySet();
        for (Integer line : (Set<Integer>) linesWithMarkers) {
            List markerSet = (List) markers.get(line);
            allMarkers[lineIndexes[line.intValue()]] = markerSet.toArray(n -> new Object[n]);
        }

        return allMarkers;
    }

    private static int [] toIndexArray(List indexes) {
        int [] result = ((List<Integer>) indexes).stream().mapToInt(Integer::intValue).toArray();
        // Strictly ascending order is what the binary search in searchLine relies on.
        for (int i = 1; i < result.length; ++i) {
            Assertions.assertTrue(result [i - 1] < result [i]);
        }
        return result;
    }

    /**
     * Example: with indexes {0, 1, 4, 5} and row 3 the insertion point is 2, so the result is 2
     * with allowEmpty and 1 without; a match returns its own position. The clamp keeps the result
     * inside the array, and an empty array gives 0.
     */
    private static int searchLine(int [] indexes, int lineIndex, boolean allowEmpty) {
        int result = Arrays.binarySearch(indexes, lineIndex);
        if (result < 0) {
            result = Math.max(0, -(result + 1) - (allowEmpty ? 0 : 1));
        }
        return Math.max(0, Math.min(result, indexes.length - 1));
    }

    private static void checkSeparators(List unifiedIndexes, List unifiedData, int leftSize, int rightSize) {
        for (int i = 0; i < unifiedIndexes.size(); ++i) {
            String t = (String) unifiedData.get((int)unifiedIndexes.get(i));
            // True when a line before the last lacks a separator or when the last line has one.
            if (i < unifiedIndexes.size() - 1 != TextUtil.endsWithLineSeparator(t)) {
                throw new ConsistencyException("unified-line-separator;i=" + i + ";size="
                    + unifiedIndexes.size() + ";leftSize=" + leftSize + ";rightSize=" + rightSize);
            }
        }
    }
}
