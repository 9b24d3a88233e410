/*
 * Table column that shows a favorite's keyboard shortcut as text, using the KeyFilter that
 * FavoritesStore.parseMnemonic derives from the favorite.
 */
package nortania;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class FavoriteShortcutColumn extends TextColumn{
    final FavoritesOptionsPage owner;

    FavoriteShortcutColumn(final FavoritesOptionsPage owner, final String title){
        super(title);
        this.owner = owner;
    }
    
    @Nullable
    public String getShortcut(@NotNull final Favorite favorite){
        final KeyFilter shortcut = FavoritesStore.parseMnemonic(favorite).second;
        // A favorite without a shortcut gives a null filter, and the cell value is then null.
        return (shortcut != null) ? shortcut.toText() : null;
    }

    @Override
    @Nullable
    public String getValue(@NotNull final Object item){
        return getShortcut((Favorite)item);
    }
}
