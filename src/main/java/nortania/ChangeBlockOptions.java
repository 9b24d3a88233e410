package nortania;

import java.util.Objects;

/**
 * How change blocks are shaped after the line diff: leading/trailing added or removed lines of a modified
 * block split into blocks of their own, and blocks separated by a single blank line joined.
 */
public final class ChangeBlockOptions {
    private final boolean splitLeadingAndTrailing;
    private final boolean coalesceNearby;

    public ChangeBlockOptions(boolean splitLeadingAndTrailing, boolean coalesceNearby) {
        this.splitLeadingAndTrailing = splitLeadingAndTrailing;
        this.coalesceNearby = coalesceNearby;
    }

    public boolean isSplitLeadingAndTrailing() {
        return splitLeadingAndTrailing;
    }

    public boolean isCoalesceNearby() {
        return coalesceNearby;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ChangeBlockOptions)) {
            return false;
        }
        ChangeBlockOptions that = (ChangeBlockOptions) o;
        return splitLeadingAndTrailing == that.splitLeadingAndTrailing && coalesceNearby == that.coalesceNearby;
    }

    @Override
    public int hashCode() {
        return Objects.hash(splitLeadingAndTrailing, coalesceNearby);
    }
}
