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
    protected void fillLabel(CellWriter e) {
        e.append("Opposite Directory");
    }

    @Override
    protected void fillDetail(CellWriter e) {
        e.append(owner.parentPath.toString(), ListPopup.getDimColor());        
    }

}
