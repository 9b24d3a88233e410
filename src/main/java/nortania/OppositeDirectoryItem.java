/*
 * The Opposite Directory row of the favorites popup, which displays and navigates to the menu's
 * parentPath. FavoritesMenu adds this row only when that path is non-null.
 */
package nortania;

import java.nio.file.Path;

class OppositeDirectoryItem extends PathItem2 {

    final FavoritesMenu owner;

    OppositeDirectoryItem(FavoritesMenu owner) {
        this.owner = owner;
    }

    @Override
    public Path getPath(RecentPaths rp) {
        return owner.parentPath;
    }
    
    @Override
    protected void render(CellWriter e) {
        e.write("Opposite Directory");
    }

    @Override
    protected void renderDetail(CellWriter e) {
        e.write(owner.parentPath.toString(), ListPopup.getStyle());        
    }

}
