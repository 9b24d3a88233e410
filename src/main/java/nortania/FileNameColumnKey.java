/*
 * Sort key that orders result rows by the last element of each entry's path. The descending flag
 * is fixed at construction and passed to the base class.
 */
package nortania;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class FileNameColumnKey extends SortableColumn<FileEntry> {

    final SearchPanel panel;
    
    FileNameColumnKey(SearchPanel searchPanel, boolean descending) {
        super(descending);
        this.panel = searchPanel;
    }

    @Override
    @Nullable
    protected String nameOf(@NotNull FileEntry i) {
        return i.path.getFileName().toString();
    }
    
}
