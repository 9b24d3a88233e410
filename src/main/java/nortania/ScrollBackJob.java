package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Scrolls up by a number of lines (delta is negative) that are not loaded yet.
 */
final class ScrollBackJob extends PageJob {
    private final int delta;

    ScrollBackJob(@NotNull SelectionController owner, int delta) {
        super(owner, owner.scrollPosition, owner.scale + 2);
        this.delta = delta;
    }

    @Override
    protected void applyResults(EntryIndex results) {
        showFrom(results, indexAt(results, owner.scrollPosition) + delta);
    }
}
