/*
 * Moves the selected entries of the current local directory to the trash, one by one, in a
 * background run. The entries are filtered the same way as for a permanent delete and confirmed
 * with a question from DeletePhysicallyAction.describe. Each moved path is reported to fileOps,
 * each failure goes to the operation's error handler, and the browser is refreshed at the end.
 */
package nortania;

import java.io.IOException;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * "Move To Trash": after a confirmation, moves the selected entries of the current local directory into the
 * desktop's trash.
 */
public final class DeleteToTrashAction extends AbstractFileOperation<FolderComparison> {

    private static final String TITLE = "Move To Trash";

    final MainPage page;
    final Trash trash;
    final FileOperations fileOps;

    public DeleteToTrashAction(@NotNull FolderComparison comparison, @NotNull MainPage page, @NotNull Trash trash,
                               @NotNull FileOperations fileOps) {
        super(comparison);
        this.page = page;
        this.trash = trash;
        this.fileOps = fileOps;
        init();
    }

    @Override
    protected boolean checkEligible(@NotNull FolderComparison comparison) {
        // Requires a local directory in the current pane; SFTP folders never get this action.
        return super.checkEligible(comparison) && comparison.getCurrentFile() != null
               && comparison.getDifferenceCount() > 0;
    }

    @Override
    protected void execute(@NotNull FolderComparison comparison) {
        LocalFileSystem fileSystem = comparison.getCurrentFile();
        // The current file is read again here rather than trusting the earlier eligibility check.
        if (fileSystem == null)
            return;
        Set<FileEntry2> entries = new LinkedHashSet<>(comparison.getDifferences());
        entries.removeIf(FileEntry2::isParentLink);
        if (entries.isEmpty())
            return;

        Browser browser = comparison.getCurrent();
        String question = DeletePhysicallyAction.describe(entries, "move", " to the trash");
        if (!MessageDialogs.ask(null, TITLE, question, null, TITLE, true, browser.getShell()))
            return;

        CopyErrorHandler errorHandler = page.createOperation(TITLE);
        page.runOperationIn(TITLE, browser, (monitor, cancellation) -> {
            int index = 0;
            for (FileEntry2 entry : entries) {
                // Cancellation is checked before each entry, so entries already moved stay in the
                // trash.
                if (cancellation.isCancelled())
                    break;
                Path path = fileSystem.resolveEntry(entry);
                monitor.setText("Moving " + entry.getName() + " to the trash");
                // Progress is reported before each move; with 4 entries it goes 0, 1, 2, 3 out of
                // 4.
                monitor.setProgress(index++, entries.size());
                try {
                    trash.moveToTrash(path);
                    // fireChanged runs only after a successful move.
                    fileOps.fireChanged(path);
                } catch (IOException e) {
                    LocalFileSystem.LOG.error("failed to move " + path + " to the trash", e);
                    // A failure is logged and passed to the handler with the path as both source
                    // and target, and the loop goes on with the next entry.
                    errorHandler.onCopyError(path, path, e);
                }
            }
            return result -> browser.refresh();
        });
    }
}
