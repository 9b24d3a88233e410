package nortania;

import com.miratra.encoding.io.CancelledException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The line diff of the directory compare's "Changes" counts: runs the file compare's {@link DiffRunner} over the
 * lines of two files, the line ends included.
 */
public final class LineDiffer {

    private LineDiffer() {
    }

    /**
     * Diffs the lines. When more than {@code maxEditRatio} times the number of all lines would need to be edited,
     * the part between the common start and end is given as one change block.
     *
     * @param cancelCheck asked now and then whether to stop; null for never.
     */
    @NotNull
    public static DiffResult diff(@NotNull FileLineSource left, @NotNull FileLineSource right, double maxEditRatio,
                                  @Nullable CancelCheck cancelCheck) throws DiffException {
        final String[] leftLines = toArray(left);
        final String[] rightLines = toArray(right);
        final int limit = (int) Math.ceil(maxEditRatio * (leftLines.length + rightLines.length));
        final DiffRunner runner = new DiffRunner(new LineInput(leftLines, rightLines), LineComparator.EXACT,
                cancelCheck != null ? cancelCheck : () -> { }, limit);
        try {
            return new DiffResult(runner.compute(), left.getLines(), right.getLines());
        } catch (CancelledException ex) {
            throw new DiffException("Line diff cancelled", ex);
        }
    }

    private static String[] toArray(FileLineSource source) {
        final String[] lines = new String[source.getLineCount()];
        for (int i = 0; i < lines.length; i++) {
            lines[i] = source.getLine(i);
        }
        return lines;
    }
}
