/*
 * Result column that shows each entry's folder relative to the search root and uses the absolute
 * parent path for its plain text and sorting.
 */
package nortania;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

class PathColumn2 extends HierarchicalColumn<FileEntry> {
    
    private final Path root;
    final SearchPanel panel;
    
    PathColumn2(SearchPanel searchPanel, String text) {
        super(text);
        this.panel = searchPanel;
        // The root is read only once, here, so this column always relativizes against the root
        // that was current when it was built.
        root = searchPanel.renamer.requireRoot();
        setAlignment(Align.LEFT);
    }

    @Override
    protected void writeParentPath(@NotNull FileEntry i, @NotNull CellWriter w) {
        Path parentPath = i.path.getParent();
        String relative = root.relativize(parentPath).toString();
        // An entry that sits directly in the root gives an empty relative path, which is shown as
        // "." instead of a blank cell.
        w.write(relative.isEmpty() ? "." : relative);
    }

    @Override
    public String textOf(@NotNull FileEntry i) {
        return i.path.getParent().toString();
    }

    @Override
    public int compare(@NotNull FileEntry i, @NotNull FileEntry j, boolean ascending) {
        return compareValues(i, j, ascending);
    }
    
}
