package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * An action on the current pane of a folder comparison that needs the pane's
 * local file system. As a check-style action it shows whether the state it
 * toggles is on; a radio-style one (retained state) is set, not flipped, when
 * it runs.
 */
public abstract class ToggleAction extends AbstractTask2<FolderComparison> {

    private boolean retainState;

    protected ToggleAction(@NotNull FolderComparison comparison) {
        super(comparison);
    }

    /**
     * Do the work on the comparison, whose current pane shows the given local
     * file system.
     */
    protected abstract void execute(@NotNull FolderComparison comparison, @NotNull LocalFileSystem fileSystem);

    @Override
    protected final boolean isEligible(@NotNull FolderComparison comparison) {
        return isApplicable((Object) comparison);
    }

    protected boolean isApplicable(@NotNull Object comparison) {
        return isApplicable((FolderComparison) comparison);
    }

    /**
     * By default the action applies while the current pane is a local one.
     */
    protected boolean isApplicable(@NotNull FolderComparison comparison) {
        return comparison.getCurrentFile() != null;
    }

    @Override
    protected final void execute(@NotNull FolderComparison comparison) {
        LocalFileSystem fileSystem = comparison.getCurrentFile();
        if (fileSystem != null)
            execute(comparison, fileSystem);
        if (retainState)
            setChecked(true);
    }

    /**
     * Keep the action checked once it ran (radio style).
     */
    public void setRetainState(boolean retainState) {
        this.retainState = retainState;
    }
}
