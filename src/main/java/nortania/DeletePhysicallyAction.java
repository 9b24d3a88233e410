/*
 * Permanently deletes the entries that comparison.getDifferences() returns for the current pane,
 * which can be a local directory or an SFTP folder. checkEligible enables the action only when
 * that pane's state is one of these two types and the difference count is above zero. execute
 * drops parent links and asks for a warning confirmation. It then runs the deletion through
 * page.runOperationIn, choosing the method by the location's type, and refreshes the browser
 * afterwards. describe builds the confirmation question, and DeleteToTrashAction uses it too.
 */
package nortania;

import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * "Delete": after a confirmation, deletes the selected entries of the current pane for good (local directories and
 * SFTP folders).
 */
public final class DeletePhysicallyAction extends AbstractFileOperation<FolderComparison> {

    private static final String TITLE = "Delete";

    final MainPage page;
    final FileOperations fileOps;

    public DeletePhysicallyAction(@NotNull FolderComparison comparison, @NotNull MainPage page,
                                  @NotNull FileOperations fileOps) {
        super(comparison);
        this.page = page;
        this.fileOps = fileOps;
        init();
    }

    @Override
    protected boolean checkEligible(@NotNull FolderComparison comparison) {
        if (!super.checkEligible(comparison) || comparison.getDifferenceCount() == 0)
            return false;
        ArchiveItem location = comparison.getCurrentState();
        return location instanceof LocalFileSystem || location instanceof SftpFolder;
    }

    @Override
    protected void execute(@NotNull FolderComparison comparison) {
        // Copying into a new LinkedHashSet keeps the selection order and drops duplicates, and
        // removeIf then changes only this copy.
        Set<FileEntry2> entries = new LinkedHashSet<>(comparison.getDifferences());
        entries.removeIf(FileEntry2::isParentLink);
        // If only the parent link was selected, no dialog appears and nothing happens.
        if (entries.isEmpty())
            return;

        Browser browser = comparison.getCurrent();
        if (!MessageDialogs.confirm(ConfirmDialog.WARNING_ICON, null, TITLE, describe(entries, "delete", ""),
                                    "The deleted entries can't be restored.", TITLE, false, browser.getShell()))
            return;

        // The location is read before the background run and captured by the lambda. Any location
        // that is not a LocalFileSystem is cast to SftpFolder, matching the two types
        // checkEligible accepts.
        ArchiveItem location = comparison.getCurrentState();
        // Only the local deletion receives this error handler; the SFTP call gets the monitor and
        // cancellation alone.
        CopyErrorHandler errorHandler = page.createOperation(TITLE);
        page.runOperationIn(TITLE, browser, (monitor, cancellation) -> {
            if (location instanceof LocalFileSystem)
                ((LocalFileSystem) location).deleteEntries(entries, fileOps, errorHandler, monitor, cancellation);
            else
                ((SftpFolder) location).deleteItems(entries, monitor, cancellation);
            // The returned consumer refreshes the browser once the run ends.
            return result -> browser.refresh();
        });
    }

    /**
     * @return the question for the entries, naming a single one
     */
    @NotNull
    static String describe(@NotNull Set<FileEntry2> entries, @NotNull String verb, @NotNull String where) {
        // entries must not be empty, or iterator().next() throws NoSuchElementException; both
        // callers return early on an empty set. For example, 3 entries with verb "delete" and
        // where "" give "Do you want to delete the 3 selected entries?"
        if (entries.size() > 1)
            return "Do you want to " + verb + " the " + entries.size() + " selected entries" + where + "?";
        FileEntry2 entry = entries.iterator().next();
        return "Do you want to " + verb + " the " + (entry.isDirectory() ? "directory" : "file") + " '"
               + entry.getName() + "'" + where + "?";
    }
}
