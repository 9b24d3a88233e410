package nortania;

import org.jetbrains.annotations.NotNull;

class BackHistoryAction extends BackHistoryMenu {

    final Browser pane;

    BackHistoryAction(FolderComparison s, Browser pane) {
        // The base constructor already queries the pane: getPane falls back to the current one until it is set.
        super(s);
        this.pane = pane;
        // Runs init again now that the pane is set, so setup sees this pane.
        init();

        setImage(NavIcons.getPrevImage());
        setDescription("Go to previous directory in history.\nClick and hold for full history.");
    }

    @Override
    public MenuFiller asMenu()
    {
        // A back history action always has associated menu
        return this;
    }

    @Override
    @NotNull
    protected Browser getPane(@NotNull final FolderComparison s)
    {
        // The pane is still null while the base constructor runs. Once it is assigned, this fixed
        // pane is used instead of the comparison's current one.
        return pane != null ? pane : super.getPane(s);
    }

}
