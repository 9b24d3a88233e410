package nortania;

import org.jetbrains.annotations.NotNull;

/** The two line arrays a {@link DiffRunner} compares. */
public final class LineInput {
    @NotNull
    final String[] left;
    @NotNull
    final String[] right;

    public LineInput(@NotNull String[] left, @NotNull String[] right) {
        this.left = left;
        this.right = right;
    }
}
