package nortania;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.miratra.encoding.io.CancelledException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The model of a 3-way merge: the left and the right file, and the merge file being edited, with its changes against
 * both ({@link ThreeWayDiff}) computed again after each edit. Lines taken from a side get the merge file's line
 * separator; saving writes the merge file in its charset.
 * <p>
 * As the comparison of the merge window it gives the merge file's view ({@link DiffDocument}: a change is a
 * {@link ConflictRange} of the merge file's lines, removed for a change of the left side only, added for one of the
 * right side only, modified for one of both sides) and the views of the left and the right file, whose changes are
 * {@link Range}s against the merge file (it stands right of the left file and left of the right one). Its
 * {@link #getSelection} takes lines, or an inner-line change, of a side into the merge file.
 */
final class MergeDocument implements ComparisonPane {
    /** Exact lines, only the line ends are not compared (they are the merge file's own). */
    private static final LineComparator COMPARATOR = ComparisonSettings::stripLineSeparator;
    /** The inner-line changes: word by word, as the file compare finds them by default. */
    private static final ComparisonSettings INNER_LINE = new ComparisonSettings(WhitespaceIgnoreType.IGNORE_NONE, false, true, true,
                                                                                IdentifierStyle.alphanumericMode,
                                                                                new ChangeBlockOptions(false, false));
    private static final Span[] PLAIN = new Span[0];

    @NotNull
    private final List<String> left;
    @NotNull
    private final List<String> right;
    @NotNull
    private final MergeText mergeFile;
    @NotNull
    private final Path mergePath;
    @NotNull
    private List<String> merge;
    @NotNull
    private List<MergeChunk> chunks = Collections.emptyList();
    @NotNull
    private List<ConflictRange> changes = Collections.emptyList();
    @NotNull
    private final MergeView mergeView = new MergeView();
    @NotNull
    private final SideView leftView = new SideView(true);
    @NotNull
    private final SideView rightView = new SideView(false);
    /** The inner-line changes of the merge file's lines against the left and against the right file. */
    @NotNull
    private List[] mergeAgainstLeft = new List[0];
    @NotNull
    private List[] mergeAgainstRight = new List[0];
    private boolean modified;

    MergeDocument(@NotNull MergeText left, @NotNull MergeText right, @NotNull MergeText mergeFile, @NotNull Path mergePath)
        throws CancelledException {
        this.left = left.getLines();
        this.right = right.getLines();
        this.mergeFile = mergeFile;
        this.mergePath = mergePath;
        this.merge = new ArrayList<>(mergeFile.getLines());
        compute();
    }

    @NotNull
    List<String> getLines(@NotNull MergeSide side) {
        switch (side) {
            case left:
                return left;
            case right:
                return right;
            default:
                return merge;
        }
    }

    @NotNull
    List<MergeChunk> getChunks() {
        return chunks;
    }

    /** The change whose lines on the side hold the line (for an empty range: the line it stands before), or null. */
    @Nullable
    MergeChunk getChunkAt(@NotNull MergeSide side, int line) {
        for (MergeChunk chunk : chunks) {
            final int from = from(chunk, side);
            final int to = to(chunk, side);
            if (from <= line && line < to || from == to && line == from) {
                return chunk;
            }
        }
        return null;
    }

    static int from(@NotNull MergeChunk chunk, @NotNull MergeSide side) {
        return side == MergeSide.left ? chunk.getFrom(true) : side == MergeSide.right ? chunk.getFrom(false) : chunk.getMergeFrom();
    }

    static int to(@NotNull MergeChunk chunk, @NotNull MergeSide side) {
        return side == MergeSide.left ? chunk.getTo(true) : side == MergeSide.right ? chunk.getTo(false) : chunk.getMergeTo();
    }

    boolean isModified() {
        return modified;
    }

    /** Sets the merge file's text as typed in its pane. */
    void setMergeText(@NotNull String text) throws CancelledException {
        final List<String> lines = MergeText.split(text);
        if (!lines.equals(merge)) {
            merge = new ArrayList<>(lines);
            modified = true;
            compute();
        }
    }

    /** The merge file's text, as the lines are. */
    @NotNull
    String getMergeText() {
        return String.join("", merge);
    }

    /** Writes the merge file. */
    void save() throws IOException {
        mergeFile.write(mergePath, merge);
        modified = false;
    }

    /** The merge file's line separator. */
    @NotNull
    String getLineSeparator() {
        return mergeFile.getLineSeparator();
    }

    @NotNull
    Path getMergePath() {
        return mergePath;
    }

    /**
     * Replaces the merge file's lines [from, to) by lines taken from a side; they get the merge file's line separator.
     */
    void replaceLines(int from, int to, @NotNull List<String> lines) throws CancelledException {
        splice(from, to, lines);
        modified = true;
        compute();
    }

    @Override
    public DiffContent getView(boolean left) {
        return left ? leftView : rightView;
    }

    @NotNull
    @Override
    public DiffDocument getModel() {
        return mergeView;
    }

    /** The changes of the left (true) or the right file against the merge file. */
    @NotNull
    @Override
    public List getItems(boolean left) {
        return left ? leftView.ranges : rightView.ranges;
    }

    @Override
    public void appendTo(StringBuilder output) {
    }

    /** The merge window keeps the carets of its panes itself. */
    @Override
    public void applyChange(boolean fromLeft, SourceKey key, int offset, boolean insert) {
    }

    @Override
    public void insertAt(SourceKey key, int line, boolean before) {
    }

    /**
     * The merge file as the editor right of the left file (false: it takes from the left file) or left of the right
     * file (true). It takes the side's lines [startLine, endLine] of a side's view, or the side's lines of the merge
     * file's lines [startLine, endLine] of the merge file's view: lines of one change in place of the merge file's
     * lines at the same place in it, else the whole changes there. With columns (endColumn not the line end) it takes
     * the inner-line change whose other side is that span, else the changes of the span's lines.
     */
    @NotNull
    @Override
    public RangeAcceptor getSelection(boolean left) {
        return (startLine, startColumn, endLine, endColumn, view) -> {
            try {
                return take(!left, startLine, startColumn, endLine, endColumn, view == MergeSide.unified);
            }
            catch (CancelledException e) {
                return false;
            }
        };
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    private boolean take(boolean fromLeft, int startLine, int startColumn, int endLine, int endColumn, boolean unified)
        throws CancelledException {
        if (endColumn != Integer.MAX_VALUE - 1 && takeInnerLineChange(fromLeft, startLine, startColumn, endLine, endColumn + 1, unified)) {
            return true;
        }
        // selected text: the changes of its lines (not of a last line it ends at the start of) and between them
        final int lastLine = endColumn < 0 ? endLine - 1 : endLine;
        final MergeSide side = unified ? MergeSide.unified : MergeSide.fromSide(fromLeft);
        final List<String> source = fromLeft ? left : right;
        final List<MergeChunk> taken = new ArrayList<>();
        for (MergeChunk chunk : chunks) {
            final int from = from(chunk, side);
            final int to = to(chunk, side);
            if (chunk.isChangedOn(fromLeft) && (from == to ? from == startLine || startLine <= from && from <= endLine
                                                           : from <= lastLine && startLine < to)) {
                taken.add(chunk);
            }
        }
        if (taken.isEmpty()) {
            return false;
        }
        final MergeChunk chunk = taken.get(0);
        final int from = from(chunk, side);
        final int to = to(chunk, side);
        if (from <= startLine && lastLine < to && (startLine > from || lastLine < to - 1)) {
            // lines of a change: in place of the other file's lines at the same place in it
            final int sideFrom = chunk.getFrom(fromLeft);
            if (unified) {
                final int last = Math.min(sideFrom + lastLine + 1 - from, chunk.getTo(fromLeft));
                if (sideFrom + startLine - from >= last) {
                    return false;
                }
                replaceLines(startLine, lastLine + 1, source.subList(sideFrom + startLine - from, last));
            }
            else {
                replaceLines(Math.min(chunk.getMergeFrom() + startLine - from, chunk.getMergeTo()),
                             Math.min(chunk.getMergeFrom() + lastLine + 1 - from, chunk.getMergeTo()), source.subList(startLine, lastLine + 1));
            }
            return true;
        }
        for (int i = taken.size() - 1; i >= 0; i--) {
            final MergeChunk whole = taken.get(i);
            splice(whole.getMergeFrom(), whole.getMergeTo(), source.subList(whole.getFrom(fromLeft), whole.getTo(fromLeft)));
        }
        modified = true;
        compute();
        return true;
    }

    /**
     * Takes the inner-line change of a side whose span on the other side is the given one: the side's text of it
     * replaces the merge file's.
     *
     * @param unified whether the span is the side's (the change was picked in the merge file's view), else the merge
     *                file's (picked in the side's view)
     */
    private boolean takeInnerLineChange(boolean fromLeft, int startLine, int startColumn, int endLine, int endColumn,
                                        boolean unified) throws CancelledException {
        final List[] segments = unified ? (fromLeft ? mergeAgainstLeft : mergeAgainstRight) : (fromLeft ? leftView : rightView).segments;
        int[] own = null;
        for (int line = 0; line < segments.length; line++) {
            for (Object item : segments[line] != null ? segments[line] : Collections.emptyList()) {
                final InlineSegment segment = (InlineSegment) item;
                final TextSpan target = segment.getTarget();
                if (target.getStartLine() == startLine && target.getStartColumn() == startColumn
                    && target.getEndLine() == endLine && target.getEndColumn() == endColumn) {
                    own = new int[] {own == null ? line : own[0], own == null ? segment.getStartColumn() : own[1], line, segment.getEndColumn()};
                }
            }
        }
        if (own == null) {
            return false;
        }
        final int[] span = {startLine, startColumn, endLine, endColumn};
        final String source = String.join("", fromLeft ? left : right);
        final int[] taken = unified ? span : own;
        final int[] replaced = unified ? own : span;
        final String text = getMergeText();
        setMergeText(text.substring(0, MergeText.offset(merge, replaced[0], replaced[1]))
                     + source.substring(MergeText.offset(fromLeft ? left : right, taken[0], taken[1]), MergeText.offset(fromLeft ? left : right, taken[2], taken[3]))
                     + text.substring(MergeText.offset(merge, replaced[2], replaced[3])));
        return true;
    }

    private void splice(int from, int to, @NotNull List<String> lines) {
        final String separator = mergeFile.getLineSeparator();
        final List<String> taken = new ArrayList<>();
        for (String line : lines) {
            final String end = MergeText.lineEnd(line);
            taken.add(end.isEmpty() ? line : line.substring(0, line.length() - end.length()) + separator);
        }
        // a line taken without a line end (the side's last) keeps none only at the end of the merge file
        if (!taken.isEmpty() && to < merge.size()) {
            final String last = taken.get(taken.size() - 1);
            if (MergeText.lineEnd(last).isEmpty()) {
                taken.set(taken.size() - 1, last + separator);
            }
        }
        // the line before the taken ones needs a line end if it was the merge file's last
        if (!taken.isEmpty() && from > 0 && from == merge.size()) {
            final String before = merge.get(from - 1);
            if (MergeText.lineEnd(before).isEmpty()) {
                merge.set(from - 1, before + separator);
            }
        }
        merge.subList(from, to).clear();
        merge.addAll(from, taken);
    }

    private void compute() throws CancelledException {
        final String[] leftLines = left.toArray(new String[0]);
        final String[] mergeLines = merge.toArray(new String[0]);
        final String[] rightLines = right.toArray(new String[0]);
        chunks = ThreeWayDiff.compute(leftLines, mergeLines, rightLines, COMPARATOR, () -> { }, DiffLimits.DEFAULT.getLimit());
        changes = new ArrayList<>();
        leftView.ranges = new ArrayList<>();
        rightView.ranges = new ArrayList<>();
        final List<DiffRange> leftBlocks = new ArrayList<>();
        final List<DiffRange> rightBlocks = new ArrayList<>();
        for (int id = 0; id < chunks.size(); id++) {
            final MergeChunk chunk = chunks.get(id);
            final int from = chunk.getMergeFrom();
            final int to = chunk.getMergeTo();
            final boolean onLeft = chunk.isChangedOn(true);
            final boolean onRight = chunk.isChangedOn(false);
            changes.add(new ConflictRange(id, from, onRight ? from : to, to,
                                          onLeft && onRight ? ChangeKind.modified : onLeft ? ChangeKind.removed : ChangeKind.added, null));
            if (onLeft) {
                leftView.ranges.add(range(id, chunk.getFrom(true), chunk.getTo(true), from, to));
                leftBlocks.add(new DiffRange(chunk.getFrom(true), chunk.getTo(true) - 1, from, to - 1));
            }
            if (onRight) {
                rightView.ranges.add(range(id, from, to, chunk.getFrom(false), chunk.getTo(false)));
                rightBlocks.add(new DiffRange(from, to - 1, chunk.getFrom(false), chunk.getTo(false) - 1));
            }
        }
        leftView.segments = new List[left.size()];
        mergeAgainstLeft = new List[merge.size()];
        mergeAgainstRight = new List[merge.size()];
        rightView.segments = new List[right.size()];
        LineDiff.compute(leftLines, mergeLines, leftBlocks, INNER_LINE, () -> { }).second
            .fillSlots((line, segments) -> leftView.segments[line] = segments, (line, segments) -> mergeAgainstLeft[line] = segments,
                       left.size(), merge.size());
        LineDiff.compute(mergeLines, rightLines, rightBlocks, INNER_LINE, () -> { }).second
            .fillSlots((line, segments) -> mergeAgainstRight[line] = segments, (line, segments) -> rightView.segments[line] = segments,
                       merge.size(), right.size());
        for (DiffRange block : leftBlocks) {
            inFile(leftView.segments, block.getLeftFrom(), block.getLeftTo(), block.getRightFrom());
            inFile(mergeAgainstLeft, block.getRightFrom(), block.getRightTo(), block.getLeftFrom());
        }
        for (DiffRange block : rightBlocks) {
            inFile(mergeAgainstRight, block.getLeftFrom(), block.getLeftTo(), block.getRightFrom());
            inFile(rightView.segments, block.getRightFrom(), block.getRightTo(), block.getLeftFrom());
        }
    }

    /** A change of the left file's lines [leftFrom, leftTo) and the right file's [rightFrom, rightTo). */
    @NotNull
    private static Range range(int id, int leftFrom, int leftTo, int rightFrom, int rightTo) {
        final ChangeKind kind = leftFrom == leftTo ? ChangeKind.added : rightFrom == rightTo ? ChangeKind.removed : ChangeKind.modified;
        return new Range(id, leftFrom, leftTo, rightFrom, rightTo, kind, null);
    }

    /**
     * Gives the inner-line changes of the lines [from, to] (inclusive) of a block the file's line numbers instead of the
     * block's, on their own side (each line its own) and on the other side, whose block starts at otherFrom: the
     * merge window's views show whole files, not blocks lined up.
     */
    private static void inFile(@NotNull List[] segments, int from, int to, int otherFrom) {
        for (int line = from; line <= to; line++) {
            if (segments[line] != null) {
                final List<InlineSegment> moved = new ArrayList<>();
                for (Object item : segments[line]) {
                    final InlineSegment segment = (InlineSegment) item;
                    final TextSpan target = segment.getTarget();
                    moved.add(new InlineSegment(line, segment.getStartColumn(), segment.getEndColumn(),
                                                new TextSpan(otherFrom + target.getStartLine(), target.getStartColumn(),
                                                             otherFrom + target.getEndLine(), target.getEndColumn()), segment.getLabel()));
                }
                segments[line] = moved;
            }
        }
    }

    /** A file's lines as a view of the merge window: lines of text, without syntax colours. */
    private abstract class FileView implements ItemSource {
        @NotNull
        private final MergeSide side;

        FileView(@NotNull MergeSide side) {
            this.side = side;
        }

        @NotNull
        @Override
        public String getTitle() {
            return String.join("", getLines(side));
        }

        @Override
        public int getCount() {
            return getLines(side).size();
        }

        @Override
        public SegmentKind getItem(int index) {
            return SegmentKind.text;
        }

        @Override
        public String getItemText(int index) {
            return getLines(side).get(index);
        }

        @Nullable
        @Override
        public Object getItemData(int index) {
            return null;
        }

        @NotNull
        @Override
        public Span[] getSpans(int index) {
            return PLAIN;
        }
    }

    /** The view of the merge file. */
    private final class MergeView extends FileView implements DiffDocument {
        MergeView() {
            super(MergeSide.unified);
        }

        /** The merge file's line, for its single column of line numbers. */
        @Override
        public int getLeftIndex(int line) {
            return line;
        }

        @Override
        public int getRightIndex(int line) {
            return -1;
        }

        /**
         * The side whose change holds the merge file's line: left, right, or both (also for a line of no change, and for
         * the line a change without lines in the merge file stands before).
         */
        @Override
        public ChangeSide getDiffBlock(int index) {
            final MergeChunk chunk = getChunkAt(MergeSide.unified, index);
            if (chunk == null || chunk.getMergeFrom() == chunk.getMergeTo() || chunk.isChangedOn(true) == chunk.isChangedOn(false)) {
                return ChangeSide.both;
            }
            return chunk.isChangedOn(true) ? ChangeSide.left : ChangeSide.right;
        }

        @Override
        public int indexOf(SourceKey key) {
            return -1;
        }

        @NotNull
        @Override
        public List getLines() {
            return changes;
        }

        @Nullable
        @Override
        public ConflictRange getLineInfo(int index) {
            final MergeChunk chunk = getChunkAt(MergeSide.unified, index);
            return chunk != null ? changes.get(chunks.indexOf(chunk)) : null;
        }

        /** The inner-line changes of a line of a change of one side. */
        @Nullable
        @Override
        public List getItemList(int index) {
            final ChangeSide side = getDiffBlock(index);
            return side == ChangeSide.both || index >= merge.size() ? null
                   : (side == ChangeSide.left ? mergeAgainstLeft : mergeAgainstRight)[index];
        }
    }

    /** The view of the left or the right file: its lines and its changes against the merge file. */
    private final class SideView extends FileView implements DiffContent {
        private final boolean left;
        @NotNull
        List<Range> ranges = Collections.emptyList();
        @NotNull
        List[] segments = new List[0];

        SideView(boolean left) {
            super(MergeSide.fromSide(left));
            this.left = left;
        }

        @Nullable
        @Override
        public List getItemList(int index) {
            return index < segments.length ? segments[index] : null;
        }

        @Override
        public SegmentKind getChange(int line) {
            return SegmentKind.text;
        }

        /** The file's line (its line number). */
        @Override
        public int getRangeEnd(int line) {
            return line;
        }

        @Nullable
        @Override
        public Range findRange(int index, Placement placement) {
            for (Range range : ranges) {
                final int start = range.getStart(left);
                final int end = range.getEnd(left);
                if (placement == Placement.at && start <= index && index < end || placement == Placement.before && start == index
                    || placement == Placement.after && end == index + 1) {
                    return range;
                }
            }
            return null;
        }

        @Override
        public int indexOf(SourceKey key) {
            return -1;
        }

        @Override
        public boolean hasChanges() {
            return !ranges.isEmpty();
        }
    }
}
