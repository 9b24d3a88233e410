package nortania;

import org.jetbrains.annotations.NotNull;

/** The line-diff block a change of the model comes from (line indexes of the files). */
public final class ChangeDetails {
    @NotNull
    private final DiffRange range;

    public ChangeDetails(@NotNull DiffRange range) {
        this.range = range;
    }

    @NotNull
    public DiffRange getRange() {
        return range;
    }

    @Override
    public String toString() {
        return range.toString();
    }
}
