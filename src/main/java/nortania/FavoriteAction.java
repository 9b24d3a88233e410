package nortania;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * "Remember/Edit Favorite": remembers the current local directory as a favorite (named after the directory), then
 * opens the Favorites page of the Preferences, where the favorites are edited.
 */
public final class FavoriteAction extends AbstractTask2<FolderComparison> {

    private final ActionHandler actionHandler;
    private final FavoritesStore favorites;
    private final PanelContext context;

    public FavoriteAction(@NotNull ActionHandler actionHandler, @NotNull FavoritesStore favorites,
                          @NotNull FolderComparison comparison, @NotNull PanelContext context) {
        super(comparison);
        this.actionHandler = actionHandler;
        this.favorites = favorites;
        this.context = context;
        init();
    }

    @Override
    protected boolean isEligible(@NotNull FolderComparison comparison) {
        return comparison.getLeftFile() != null;
    }

    @Override
    protected void execute(@NotNull FolderComparison comparison) {
        LocalFileSystem fileSystem = comparison.getLeftFile();
        if (fileSystem == null)
            return;
        if (!favorites.isFavorite(fileSystem)) {
            Path dir = fileSystem.requireRoot();
            Path name = dir.getFileName();
            List<Object> list = new ArrayList<>(favorites.getFavorites());
            list.add(new Favorite(name != null ? name.toString() : dir.toString(), dir));
            favorites.setFavorites(list);
        }
        actionHandler.showPreferences("Favorites", context);
    }
}
