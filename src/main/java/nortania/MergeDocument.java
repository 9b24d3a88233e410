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
 */
final class MergeDocument {
    /** Exact lines, only the line ends are not compared (they are the merge file's own). */
    private static final LineComparator COMPARATOR = ComparisonSettings::stripLineSeparator;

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

    /** Takes every change the side (left or right) has; conflicts too. */
    void takeAll(boolean fromLeft) throws CancelledException {
        final List<MergeChunk> all = new ArrayList<>(chunks);
        final List<String> source = fromLeft ? left : right;
        for (int i = all.size() - 1; i >= 0; i--) {
            final MergeChunk chunk = all.get(i);
            if (chunk.isChangedOn(fromLeft)) {
                splice(chunk.getMergeFrom(), chunk.getMergeTo(), source.subList(chunk.getFrom(fromLeft), chunk.getTo(fromLeft)));
            }
        }
        modified = true;
        compute();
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
        chunks = ThreeWayDiff.compute(left.toArray(new String[0]), merge.toArray(new String[0]), right.toArray(new String[0]),
                                      COMPARATOR, () -> { }, DiffLimits.DEFAULT.getLimit());
    }
}
