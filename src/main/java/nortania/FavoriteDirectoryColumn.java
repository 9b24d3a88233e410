/*
 * Table column that shows each favorite's directory as text: getValue casts the row object to
 * Favorite and renders its path with toString.
 */
package nortania;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class FavoriteDirectoryColumn extends TextColumn{
    final FavoritesOptionsPage owner;

    FavoriteDirectoryColumn(final FavoritesOptionsPage owner, final String title){
        super(title);
        this.owner = owner;
    }
    
    @Nullable
    public String getDirectory(@NotNull final Favorite favorite){
        return favorite.getPath().toString();
    }

    @Override
    @Nullable
    public String getValue(@NotNull final Object item){
        // A row object that is not a Favorite makes this cast throw ClassCastException.
        return getDirectory((Favorite)item);
    }
}
