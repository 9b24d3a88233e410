/*
 * Text column whose cell value is the last element of an entry's path, the bare file name without
 * its directories.
 */
package nortania;

import org.jetbrains.annotations.NotNull;

class NameColumn2 extends TextColumn<FileEntry> {

    final SearchPanel panel;

    NameColumn2(SearchPanel searchPanel, String name) {
        super(name);
        this.panel = searchPanel;
    }

    @Override
    public String getValue(@NotNull FileEntry i) {
        return i.path.getFileName().toString();
    }
    
}
