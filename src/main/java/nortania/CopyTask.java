/*
 * Holds everything a single-file copy needs until the target file page is confirmed; execute then
 * reads the chosen target path from that page and hands a CopyOperation2 to the host's
 * runOperation under the name "Copy".
 */
package nortania;

import java.nio.file.Path;

class CopyTask extends Task {
    CopyTask(TransferAction transferAction, TargetFilePage page, ArchiveItem currentItem, FileEntry2 sourceEntry, Path currentPath, Browser currentState, CopyErrorHandler errorHandler) {
       super();
        this.owner = transferAction;
        this.dialog = page;
        this.source = currentItem;
        this.sourceEntry = sourceEntry;
        this.targetPath = currentPath;
        this.callback = currentState;
        this.reporter = errorHandler;
    }

    final TransferAction owner;
    final TargetFilePage dialog;
    final ArchiveItem source;
    final FileEntry2 sourceEntry;
    final Path targetPath;
    final Browser callback;
    final CopyErrorHandler reporter;


    @Override
    protected void execute() {
        // Read when the task runs, not in the constructor, so the path the user settled on in the
        // page is the one copied to.
        Path chosenPath = dialog.getTargetPath();

        owner.host.runOperation("Copy", new CopyOperation2(source, sourceEntry, targetPath, chosenPath, callback, owner.backend, reporter));
    }
}
