package nortania;

import org.jetbrains.annotations.NotNull;

/** A pairing of lines: {@code pairs[i]} is the right index paired with left index i, or -1. */
public final class Alignment {
    @NotNull
    private final int[] pairs;

    public Alignment(@NotNull int[] pairs) {
        this.pairs = pairs;
    }

    public int getPartner(int leftIndex) {
        return pairs[leftIndex];
    }
}
