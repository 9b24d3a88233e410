package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Loads the lines of the page at the controller's position.
 */
final class LoadPageJob extends PageJob {
    LoadPageJob(@NotNull SelectionController owner) {
        super(owner, owner.scrollPosition, owner.scale + 2);
    }

    @Override
    protected void applyResults(EntryIndex results) {
        showFrom(results, indexAt(results, owner.scrollPosition));
    }
}
