/*
 * Action that refreshes the comparison's current pane by handing its browser to the connection
 * helper, with null as the first argument.
 */
package nortania;

import org.jetbrains.annotations.NotNull;

public final class RefreshAction extends AbstractFileOperation
{
    private final ConnectionHelper refresher;

    public RefreshAction(@NotNull FolderComparison context,ConnectionHelper refresher) {
        super(context);
        this.refresher=refresher;
        init();
    }

    protected void runFor(@NotNull FolderComparison context)
    {
        final Browser browser=context.getCurrent();
        refresher.run(null,browser);
    }

    @Override
    protected void execute(@NotNull Object context) {
        // The base class passes an Object, which is cast here; any type other than
        // FolderComparison throws ClassCastException.
        runFor((FolderComparison)context);
    }
}
