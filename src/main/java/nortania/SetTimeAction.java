/*
 * Sets the modification time of every file entry in the current difference set. execute resolves
 * the entries to local paths and queues a SetTimeTask; showTimeDialog opens the date dialog with a
 * callback holding those paths. setTimes writes the chosen time to each path, reports failures one
 * at a time and then schedules a single file system refresh.
 */
package nortania;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

public final class SetTimeAction extends ToggleAction {
    final MainPage context;
    private final FileOperations timeSetter;

    public SetTimeAction(FolderComparison comparison, MainPage context, FileOperations timeSetter) {
        super(comparison);
        this.context = context;
        this.timeSetter = timeSetter;
        this.init();
    }

    @Override
    protected boolean isApplicable(@NotNull FolderComparison comparison) {
        if (comparison == null) {
            $$$reportNull$$$0(0);
        }

        // Enabled only while there is at least one difference to act on.
        return super.isApplicable(comparison) && comparison.getDifferenceCount() > 0;
    }

    @Override
    protected void execute(@NotNull FolderComparison comparison, @NotNull LocalFileSystem localFileSystem) {
        if (comparison == null) {
            $$$reportNull$$$0(1);
        }

        if (localFileSystem == null) {
            $$$reportNull$$$0(2);
        }

        Browser browser = comparison.getCurrent();
        Set differences = comparison.getDifferences();
        if (differences.isEmpty()) {
            return;
        }

        // Collected into a HashSet, so entries that resolve to the same path are written only
        // once.
        Set paths = (Set) CollectionUtil.map(differences, (Function<FileEntry2, Path>) (entry) -> {
            return localFileSystem.resolveEntry(entry);
        }, new HashSet());
        this.context.queueTask(new SetTimeTask(this, paths, browser));
    }

    final void showTimeDialog(Set paths, Date date, Browser browser) {
        SetTimeDialog dialog = new SetTimeDialog(date, this.context.getShell());
        dialog.setShell(browser.getShell());
        dialog.open(new SetTimeCallback(this, dialog, paths));
    }

    void setTimes(Set<Path> paths, FileTime time) {
        Iterator iterator = paths.iterator();

        while (iterator.hasNext()) {
            Path path = (Path) iterator.next();

            try {
                this.timeSetter.setLastModifiedTime(path, time);
            } catch (IOException e) {
                this.showError(e, "Failed to set time for \'" + path.getFileName() + "\'.");
            }
        }

        // The refresh runs once after all paths have been handled, through AppContext2 with the
        // page as context.
        AppContext2.runOn((Runnable) this.timeSetter::refresh, this.context);
    }

    private void showError(Exception exception, String message) {
        MessageDialogs.showError((String) null, "Set Time", message, "Details: " + exception.getMessage(), false, this.context.getShell());
    }

    /**
     * Untyped entry point that casts to FolderComparison and delegates, so any other argument type
     * fails with ClassCastException.
     */
    @Override
    protected boolean isApplicable(@NotNull Object comparison) {
        return this.isApplicable((FolderComparison) comparison);
    }

    /**
     * Index 2 is the second argument of execute and is reported as argument 1; indexes 0 and 1
     * both refer to a first argument.
     */
    private static void $$$reportNull$$$0(int index) {
        Object[] arguments = new Object[1];
        switch (index) {
            case 2:
                arguments[0] = "1";
                break;
            default:
                arguments[0] = "0";
        }

        String message = String.format("Argument %s for @NotNull parameter must not be null", arguments);
        throw new IllegalArgumentException(message);
    }
}
