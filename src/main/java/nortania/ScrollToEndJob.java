package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Scrolls to the last page: reads the end of the source (from 64 KiB before its known length on).
 */
final class ScrollToEndJob extends PageJob {
    ScrollToEndJob(@NotNull SelectionController owner) {
        super(owner, owner.scrollPosition, -1);
    }

    @Override
    protected void schedule(long pos) {
        super.schedule(Math.max(pos, owner.document.getLength()));
    }

    @Override
    protected void applyResults(EntryIndex results) {
        showFrom(results, lastPageStart(results, owner.scale));
    }
}
