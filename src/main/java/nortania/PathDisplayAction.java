/*
 * Copies the current state item's path string to the clipboard. The difference entry is ignored,
 * so the base eligibility check is enough.
 */
package nortania;

import org.jetbrains.annotations.Nullable;

class PathDisplayAction extends DisplayAction {

    PathDisplayAction(FolderComparison s, MainPage p) {
        super(s, p);
    }

    @Override
    protected String describe(ArchiveItem item, @Nullable FileEntry2 fi) {
        return item.getPathString();
    }

}
