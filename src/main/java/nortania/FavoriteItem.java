/*
 * A popup row for a saved favorite. It shows the favorite's name with its full path as detail, and
 * it navigates to the stored path without using the resolver.
 */
package nortania;

import java.nio.file.Path;

final class FavoriteItem extends PathItem2 {

    private final Favorite favorite;
    
    public FavoriteItem(Favorite fav) {
        this.favorite = fav;
    }

    @Override
    protected void render(CellWriter e) {
        e.write(favorite.getName());
    }

    @Override
    public Path getPath(RecentPaths rp) {
        return favorite.getPath();
    }

    @Override
    protected void renderDetail(CellWriter e) {
        e.write(favorite.getPath().toString(), ListPopup.getStyle());
    }

}
