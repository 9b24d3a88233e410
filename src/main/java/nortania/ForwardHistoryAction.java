package nortania;

import org.jetbrains.annotations.NotNull;

class ForwardHistoryAction extends ForwardHistoryMenu {

    final Browser pane;
    
    ForwardHistoryAction(FolderComparison s, Browser pane) {
        // Set before the base constructor runs, as it may already query the pane.
        this.pane = pane;

        super(s);

        setImage(NavIcons.getNextImage());
        setToolTip("Go to next directory in history.\nClick and hold for full history.");
    }

    @Override
    public MenuFiller asMenu()
    {
        // A forward history action always has associated menu 
        return this;
    }

    @Override
    @NotNull
    protected Browser getPane(@NotNull final FolderComparison s)
    {
        return pane;
    }

}
