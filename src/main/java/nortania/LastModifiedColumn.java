/*
 * Result column that sorts on an entry's epoch-millisecond modification time and shows that time
 * through the panel's shared DateFormat.
 */
package nortania;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

class LastModifiedColumn extends NumericColumn<FileEntry> {

    final SearchPanel panel;

    LastModifiedColumn(SearchPanel searchPanel, String name) {
        super(name);
        this.panel = searchPanel;
    }

    @Override
    protected long longValueOf(FileEntry i) {
        return i.lastModified;
    }

    @Override
    public String textOf(@NotNull FileEntry i) {
        return panel.dateFormat.format(new Date(i.lastModified));
    }

    @Override
    public int compare(@NotNull FileEntry i, @NotNull FileEntry j, boolean ascending) {
        // Negating the numeric base comparison reverses whatever order it gives for the same
        // direction flag.
        return -super.compare(i, j, ascending);
    }
}
