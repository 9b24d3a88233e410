package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * "Remember/Edit Favorite": opens the Favorites page of the Preferences with the dialog that adds the current local
 * directory as a favorite, or edits its favorite.
 */
public final class FavoriteAction extends AbstractTask2<FolderComparison> {

    private final ActionHandler actionHandler;
    private final PanelContext context;

    public FavoriteAction(@NotNull ActionHandler actionHandler, @NotNull FavoritesStore favorites,
                          @NotNull FolderComparison comparison, @NotNull PanelContext context) {
        super(comparison);
        this.actionHandler = actionHandler;
        this.context = context;
        init();
    }

    @Override
    protected boolean isEligible(@NotNull FolderComparison comparison) {
        // Only a local directory can be remembered as a favorite.
        return comparison.getCurrentFile() != null;
    }

    @Override
    protected void execute(@NotNull FolderComparison comparison) {
        LocalFileSystem fileSystem = comparison.getCurrentFile();
        // Checked again; nothing happens if no local directory is current.
        if (fileSystem != null) {
            // Opens the Preferences for the root of the current local directory.
            actionHandler.showPreferences(fileSystem.requireRoot(), context);
        }
    }
}
