package nortania;

import org.jetbrains.annotations.NotNull;

public final class RefreshAction extends AbstractFileOperation<FolderComparison>
{
    private final ConnectionHelper refresher;

    public RefreshAction(@NotNull FolderComparison context,ConnectionHelper refresher) {
        super(context);
        this.refresher=refresher;
        init();
    }

    @Override
    protected void runFor(@NotNull FolderComparison context)
    {
        final Browser browser=context.getCurrent();
        refresher.run(null,browser);
    }
}
