/*
 * Navigates the current browser to the parent of the current state item. It is enabled only when
 * the base check passes and that item reports that it has a parent.
 */
package nortania;

import org.jetbrains.annotations.NotNull;

public final class GoUpAction extends AbstractFileOperation {

    public GoUpAction(FolderComparison s) {
        super(s);
        init();
    }

    @Override
    protected boolean isEligible(@NotNull Object someComparison)
    {
        return checkEligible((FolderComparison)someComparison);
    }

    @Override
    protected boolean checkEligible(@NotNull FolderComparison s) {
        return super.checkEligible(s) && s.getCurrentState().hasParent();
    }

    protected void runFor(@NotNull FolderComparison s) {
        Browser pane;
        ArchiveItem parent;
        
        pane = s.getCurrent();
        parent = s.getCurrentState().getParent();
        
        // If getParent returns null, the command ends without navigating, even when hasParent
        // allowed it to run.
        if (parent == null) {
            return;
        }

        pane.navigateTo(parent);
    }

    @Override
    protected void execute(@NotNull Object someComparison) {
        runFor((FolderComparison)someComparison);
    }

}
