package nortania;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lets the buttons of the favorites table of the "Favorites" page add and edit favorites in the favorite dialog.
 */
final class FavoriteEditorCallbacks implements TableAdapter {

    @NotNull
    private final FavoritesOptionsPage owner;

    FavoriteEditorCallbacks(@NotNull FavoritesOptionsPage owner) {
        this.owner = owner;
    }

    @Override
    @NotNull
    public EditorEntryList getItems() {
        return owner.table.getItems();
    }

    @Override
    public void edit(@NotNull Object item, @NotNull TableRow row, @NotNull Runnable postEdit) {
        owner.showEditDialog((Favorite) item, postEdit);
    }

    @Override
    public void add(@NotNull TableRow row, @Nullable Object item, @NotNull Consumer postAdd) {
        owner.showAddDialog((Favorite) item, postAdd);
    }
}
