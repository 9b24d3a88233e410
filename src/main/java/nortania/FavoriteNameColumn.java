/*
 * Table column that shows a favorite's display name, taken as the first element of the pair that
 * FavoritesStore.parseMnemonic returns rather than the raw stored name.
 */
package nortania;

import org.jetbrains.annotations.NotNull;

class FavoriteNameColumn extends TextColumn{
    final FavoritesOptionsPage owner;

    FavoriteNameColumn(final FavoritesOptionsPage owner, final String title){
        super(title);
        this.owner = owner;
    }
    
    public String getName(@NotNull final Favorite favorite){
        return FavoritesStore.parseMnemonic(favorite).first;
    }

    @Override
    public String getValue(@NotNull final Object item){
        return getName((Favorite)item);
    }
}
