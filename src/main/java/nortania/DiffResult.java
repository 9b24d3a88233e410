package nortania;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The line diff of two files: the change blocks and the lines of both sides.
 */
public final class DiffResult {

    private List<DiffRange> changes;
    private LineList leftLines;
    private LineList rightLines;

    DiffResult(@NotNull List<DiffRange> changes, @NotNull LineList leftLines, @NotNull LineList rightLines) {
        this.changes = changes;
        this.leftLines = leftLines;
        this.rightLines = rightLines;
    }

    @NotNull
    public List<DiffRange> getChanges() {
        return check(changes);
    }

    @NotNull
    public LineList getLeftLines() {
        return check(leftLines);
    }

    @NotNull
    public LineList getRightLines() {
        return check(rightLines);
    }

    /**
     * Lets go of the lines; the result cannot be read afterwards.
     */
    public void dispose() {
        changes = null;
        leftLines = null;
        rightLines = null;
    }

    private static <T> T check(T value) {
        if (value == null) {
            throw new IllegalStateException("diff result is disposed");
        }
        return value;
    }
}
