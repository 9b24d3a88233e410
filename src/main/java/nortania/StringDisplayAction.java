/*
 * Copies the name of the current difference entry to the clipboard. It is eligible only while such
 * an entry exists, and describe returns null otherwise, so the copy is skipped.
 */
package nortania;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class StringDisplayAction extends DisplayAction {

    StringDisplayAction(FolderComparison s, MainPage p) {
        super(s, p);
    }

    @Override
    @Nullable
    protected String describe(ArchiveItem item, @Nullable FileEntry2 fi) {
        return fi != null ? fi.getName() : null;
    }

    @Override
    protected boolean isEligible(@NotNull Object someComparison)
    {
        return checkEligible((FolderComparison)someComparison);
    }

    @Override
    protected boolean checkEligible(@NotNull FolderComparison s) {
        return super.checkEligible(s) && s.getCurrentDiff() != null;
    }

}
