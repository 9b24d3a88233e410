package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Loads the lines a page needs after the view grew to the given number of lines.
 */
final class FillPageJob extends PageJob {
    FillPageJob(@NotNull SelectionController owner, int lines) {
        super(owner, owner.scrollPosition, lines + 2);
    }

    @Override
    protected void applyResults(EntryIndex results) {
        showFrom(results, indexAt(results, owner.scrollPosition));
    }
}
