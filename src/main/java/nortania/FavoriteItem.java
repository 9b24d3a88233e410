package nortania;

import java.nio.file.Path;

final class FavoriteItem extends PathItem2 {

    private final Favorite favorite;
    
    public FavoriteItem(Favorite fav) {
        this.favorite = fav;
    }

    @Override
    protected void fillLabel(CellWriter e) {
        e.append(favorite.getName());
    }

    @Override
    public Path getPath(RecentPaths rp) {
        return favorite.getPath();
    }

    @Override
    protected void fillDetail(CellWriter e) {
        e.append(favorite.getPath().toString(), ListPopup.getDimColor());
    }

}
