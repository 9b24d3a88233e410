package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Shows the page at a byte position (the line that holds it on top), as when the scroll bar is dragged.
 */
final class JumpToPositionJob extends PageJob {
    private final long position;

    JumpToPositionJob(@NotNull SelectionController owner, long position) {
        super(owner, position, owner.scale + 2);
        this.position = position;
    }

    @Override
    protected void applyResults(EntryIndex results) {
        int index = indexAt(results, position);
        if (results.isBounded()) index = Math.min(index, lastPageStart(results, owner.scale));
        showFrom(results, index);
    }
}
