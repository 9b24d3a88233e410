package nortania;

import java.util.ArrayList;
import java.util.List;

import com.miratra.util.io.TextEncoding;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The editor of one side of a file compare ({@link ContentsModel#createLineMarker}): holds that side's text, line
 * by line (each with its own line end), and takes whole lines from the other side into it. The comparison built
 * last is the one the takes' entry indices refer to.
 */
final class SideEditor implements HintFactory {
    private final boolean left;
    @Nullable
    private List<String> lines;
    @Nullable
    private MergeResult result;
    private boolean modified;

    SideEditor(boolean left) {
        this.left = left;
    }

    @NotNull
    @Override
    public HintFactory create(@NotNull MergeResult result) {
        this.result = result;
        if (lines == null) {
            final FileSource source = result.getContents();
            lines = new ArrayList<>((List<String>) (left ? source.leftText : source.rightText).getLines());
        }
        return this;
    }

    /**
     * Takes the other side's lines of the entries [fromEntry, toEntry] of a view into this side, in place of this
     * side's lines of the same entries. Only whole lines are taken, or an inner-line change ({@link #acceptChange}).
     *
     * @param view the view the entries belong to; null stands for the unified view
     * @return whether the text changed
     */
    @Override
    public boolean accept(int fromEntry, int fromColumn, int toEntry, int toColumn, @Nullable MergeSide view) {
        final MergeResult result = this.result;
        final List<String> lines = this.lines;
        if (fromColumn == 0 && toColumn == -1 && toEntry > fromEntry) {
            // a selection of whole lines ends at the start of the line after them
            toEntry--;
            toColumn = Integer.MAX_VALUE - 1;
        }
        if (result == null || lines == null || toEntry < fromEntry - 1) {
            return false;
        }
        final BaseSequence sequence = view == MergeSide.left ? result.getSide(true)
                                      : view == MergeSide.right ? result.getSide(false) : result.getMerged();
        if (fromColumn != 0 || toColumn < Integer.MAX_VALUE - 1) {
            return acceptChange(sequence, fromEntry, fromColumn, toEntry, toColumn);
        }
        if (fromEntry < 0 || toEntry >= sequence.getCount()) {
            return false;
        }
        final FileSource source = result.getContents();
        final List<String> otherLines = (List<String>) (left ? source.rightText : source.leftText).getLines();
        final DiffAlignment alignment = sequence.getAlignment();
        final int rowCount = alignment.leftLineNumbers.length;

        int firstRow = -1;
        int lastRow = -1;
        for (int entry = fromEntry; entry <= toEntry; entry++) {
            final int row = sequence.getAlignedLine(entry);
            if (row >= 0) {
                firstRow = firstRow < 0 ? row : Math.min(firstRow, row);
                lastRow = Math.max(lastRow, row);
            }
        }
        if (toEntry < fromEntry && (view == MergeSide.left || view == MergeSide.right)) {
            // no entry of the view: the other side's rows after its entry before, added below, are the change
            firstRow = fromEntry > 0 ? sequence.getAlignedLine(fromEntry - 1) + 1 : 0;
            lastRow = firstRow - 1;
        }
        if (firstRow < 0) {
            return false;
        }
        // a side's view lacks the rows of the other side only: those next to the entries belong to the change too
        if (view == MergeSide.left || view == MergeSide.right) {
            final boolean viewLeft = view == MergeSide.left;
            while (firstRow > 0 && alignment.getLineNumber(firstRow - 1, viewLeft) < 0) {
                firstRow--;
            }
            while (lastRow < rowCount - 1 && alignment.getLineNumber(lastRow + 1, viewLeft) < 0) {
                lastRow++;
            }
        }

        int ownFrom = -1;
        int ownTo = -1;
        int otherFrom = -1;
        int otherTo = -1;
        for (int row = firstRow; row <= lastRow; row++) {
            final int own = alignment.getLineNumber(row, left);
            final int other = alignment.getLineNumber(row, !left);
            if (own >= 0) {
                ownFrom = ownFrom < 0 ? own : Math.min(ownFrom, own);
                ownTo = Math.max(ownTo, own + 1);
            }
            if (other >= 0) {
                otherFrom = otherFrom < 0 ? other : Math.min(otherFrom, other);
                otherTo = Math.max(otherTo, other + 1);
            }
        }
        if (ownFrom < 0) {
            // nothing of this side there: insert after this side's last line before the change
            ownFrom = 0;
            for (int row = firstRow - 1; row >= 0; row--) {
                final int own = alignment.getLineNumber(row, left);
                if (own >= 0) {
                    ownFrom = own + 1;
                    break;
                }
            }
            ownTo = ownFrom;
        }
        final String lineEnd = lineEnd(result);
        final List<String> taken = new ArrayList<>();
        if (otherFrom >= 0) {
            for (int line = otherFrom; line < otherTo && line < otherLines.size(); line++) {
                // the empty rest after the other file's last line end is no line
                if (!otherLines.get(line).isEmpty()) {
                    // a taken line gets this side's line end
                    final String text = otherLines.get(line);
                    taken.add(endsWithLineEnd(text) ? ComparisonSettings.stripLineSeparator(text) + lineEnd : text);
                }
            }
        }
        ownFrom = Math.min(ownFrom, lines.size());
        ownTo = Math.min(ownTo, lines.size());
        if (taken.equals(lines.subList(ownFrom, ownTo))) {
            return false;
        }
        lines.subList(ownFrom, ownTo).clear();
        lines.addAll(ownFrom, taken);
        lines.removeIf(String::isEmpty);
        // every line but the last ends with a line end; the list ends with the text after the last line end
        for (int line = 0; line < lines.size() - 1; line++) {
            if (!endsWithLineEnd(lines.get(line))) {
                lines.set(line, lines.get(line) + lineEnd);
            }
        }
        if (lines.isEmpty() || endsWithLineEnd(lines.get(lines.size() - 1))) {
            lines.add("");
        }
        modified = true;
        return true;
    }

    /**
     * Takes the view's text of an inner-line change into this side, in place of the text of this side it points at
     * ({@link DiffActions#applySelection}): the range is that target, its lines counted from the view's entry where
     * the change block starts, the end column inclusive.
     *
     * @return whether an inner-line change of the view has that target
     */
    private boolean acceptChange(@NotNull BaseSequence sequence, int fromEntry, int fromColumn, int toEntry, int toColumn) {
        TextSpan span = null;
        int row = -1;
        final StringBuilder taken = new StringBuilder();
        for (int entry = 0; entry < sequence.getCount(); entry++) {
            final List<?> segments = sequence.getItemList(entry);
            for (Object item : segments != null ? segments : List.of()) {
                final InlineSegment segment = (InlineSegment) item;
                final TextSpan target = segment.getTarget();
                final int blockEntry = entry - segment.getLineOffset();
                if (span == null && blockEntry + target.getStartLine() == fromEntry && target.getStartColumn() == fromColumn
                    && blockEntry + target.getEndLine() == toEntry && target.getEndColumn() - 1 == toColumn) {
                    span = target;
                    row = sequence.getAlignedLine(entry);
                }
                // the change's segments on the view's lines share its target
                if (target == span) {
                    taken.append(sequence.getItemText(entry), segment.getStartColumn(), segment.getEndColumn());
                }
            }
        }
        if (span == null) {
            return false;
        }
        // this side's lines of the block come before the view's (left) or after them (right); its nearest line
        // with inner-line changes tells where the block starts
        final DiffAlignment alignment = sequence.getAlignment();
        while (alignment.getLineNumber(row, left) < 0 || alignment.getInnerChanges(row) == null) {
            row += left ? -1 : 1;
        }
        final int block = alignment.getLineNumber(row, left) - ((InlineSegment) alignment.getInnerChanges(row).get(0)).getLineOffset();
        final String text = String.join("", lines);
        final int start = MergeText.offset(lines, block + span.getStartLine(), span.getStartColumn());
        final int end = MergeText.offset(lines, block + span.getEndLine(), span.getEndColumn());
        lines.clear();
        lines.addAll(MergeText.split(text.substring(0, start) + taken + text.substring(end)));
        modified = true;
        return true;
    }

    /** @return whether the side's text differs from its file's */
    boolean isModified() {
        return modified;
    }

    /** Forgets the edits: the next comparison built gives the text again. */
    void reset() {
        lines = null;
        result = null;
        modified = false;
    }

    void setSaved() {
        modified = false;
    }

    /** @return the side's text, lines with their line ends, or null before the first comparison */
    @Nullable
    List<String> getLines() {
        return lines;
    }

    /** @return the side's whole text, or null before the first comparison */
    @Nullable
    String getText() {
        return lines != null ? String.join("", lines) : null;
    }

    private static boolean endsWithLineEnd(@NotNull String line) {
        return line.endsWith("\n") || line.endsWith("\r");
    }

    /** The line end of this side: the one its first ended line has, else the file's. */
    @NotNull
    private String lineEnd(@NotNull MergeResult result) {
        if (lines != null) {
            for (String line : lines) {
                if (line.endsWith("\r\n")) {
                    return "\r\n";
                }
                if (line.endsWith("\n")) {
                    return "\n";
                }
                if (line.endsWith("\r")) {
                    return "\r";
                }
            }
        }
        final FileSource source = result.getContents();
        final TextEncoding eol = left ? source.leftLabel : source.rightLabel;
        switch (eol) {
            case CRLF:
                return "\r\n";
            case CR:
                return "\r";
            case LF:
                return "\n";
            default:
                return System.lineSeparator();
        }
    }
}
