/*
 * Renames a local file or directory to the name entered in the dialog, then updates the browser.
 * The move runs as a "Rename" operation in the browser with the action's error handler, and hands
 * back a callback that acts on whether the move succeeded.
 */
package nortania;

import java.nio.file.Path;

/**
 * After the rename dialog: renames the local file or directory to the entered name and refreshes the pane.
 */
class RenameFileCallback extends Task {
    final RenameAction context;
    final PathParameterEditor dialog;
    final Path file;
    final FileEntry2 entry;
    final LocalFileSystem fileSystem;
    final Browser browser;

    RenameFileCallback(RenameAction context, PathParameterEditor dialog, Path file, FileEntry2 entry, LocalFileSystem fileSystem, Browser browser) {
        this.context = context;
        this.dialog = dialog;
        this.file = file;
        this.entry = entry;
        this.fileSystem = fileSystem;
        this.browser = browser;
    }

    @Override
    protected void execute() {
        String newName = dialog.getValue();
        // resolveSibling keeps the parent directory, so the name "b.txt" entered for /d/a.txt
        // gives /d/b.txt.
        Path target = file.resolveSibling(newName);
        CopyErrorHandler errorHandler = context.options.createOperation("Rename");
        context.options.runOperationIn("Rename", browser, (Operation) (monitor, cancellation) -> {
            boolean renamed = context.moveFile(errorHandler, file, target);
            // This result callback runs after the move. On success, the pending path lets select
            // pick out the renamed entry. On failure, the pane is only refreshed, so it shows what
            // is on disk.
            return result -> {
                if (renamed) {
                    fileSystem.setPendingPath(target.toString());
                    browser.select(fileSystem, false);
                } else
                    browser.refresh();
            };
        });
    }
}
