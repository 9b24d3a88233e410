/*
 * Loads enough lines past the scroll position for a forward scroll, then shows the page that
 * starts delta lines further on.
 */
package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Scrolls down by a number of lines that are not loaded yet.
 */
final class ScrollForwardJob extends PageJob {
    private final int delta;

    ScrollForwardJob(@NotNull SelectionController owner, int delta) {
        super(owner, owner.scrollPosition, delta + owner.scale + 2);
        this.delta = delta;
    }

    @Override
    protected void applyResults(EntryIndex results) {
        int from = indexAt(results, owner.scrollPosition);
        int to = from + delta;
        if (results.isBounded()) {
            // For a bounded index, the start is capped at the last page start but never drops
            // below from, so the view does not move back.
            to = Math.max(from, Math.min(to, lastPageStart(results, owner.scale)));
        }
        showFrom(results, to);
    }
}
