package nortania;

import org.jetbrains.annotations.NotNull;

class BackHistoryAction extends BackHistoryMenu {

    final Browser pane;

    BackHistoryAction(FolderComparison s, Browser pane) {
        // Set before the base constructor runs, as it may already query the pane.
        this.pane = pane;

        super(s);

        setImage(NavIcons.getPrevImage());
        setToolTip("Go to previous directory in history.\nClick and hold for full history.");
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
        return pane;
    }

}
