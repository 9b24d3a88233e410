/*
 * Copies the path that the current state item resolves for the current difference entry.
 * Eligibility also requires that entry to exist, and describe returns null without one, so nothing
 * is copied.
 */
package nortania;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ResolvedDisplayAction extends DisplayAction {

    ResolvedDisplayAction(FolderComparison s, MainPage p) {
        super(s, p);
    }

    @Override
    @Nullable
    protected String describe(ArchiveItem item, @Nullable FileEntry2 fi) {
        return fi != null ? item.resolveEntryPath(fi) : null;
    }

    @Override
    protected boolean checkEligible(@NotNull FolderComparison s) {
        return super.checkEligible(s) && s.getCurrentDiff() != null;
    }

    @Override
    protected boolean isEligible(@NotNull Object someComparison)
    {
        return checkEligible((FolderComparison)someComparison);
    }

}
