/*
 * Copies one entry from a source into a target path and returns a callback that updates the views
 * afterwards. It first resolves the real destination, asks before overwriting and deletes the old
 * item, then copies through a CopyStrategy wrapped around the entry, which is closed on every
 * exit. The callback, run later, refreshes the browser. When the source is a local file system
 * rooted at the target's parent, it also reselects the target, and then it refreshes the transfer
 * view. A null result means no callback runs.
 */
package nortania;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CopyOperation2 implements Operation
{
    private final ArchiveItem source;
    private final FileEntry2 entry;
    private final Path sourcePath;
    private final Path targetPath;
    private final Browser browser;
    private final FileOperations transfer;
    private final CopyErrorHandler errorHandler;
    private final FileDeleter deleter;

    public CopyOperation2(ArchiveItem source,FileEntry2 entry,Path sourcePath,Path targetPath,
        Browser browser,FileOperations transfer,CopyErrorHandler errorHandler)
    {
        this.source=source;
        this.entry=entry;
        this.sourcePath=sourcePath;
        this.targetPath=targetPath;
        this.browser=browser;
        this.transfer=transfer;
        this.errorHandler=errorHandler;
        this.deleter=new FileDeleter(transfer);
    }

    @Override
    @Nullable
    public Callback run(
        @NotNull ProgressMonitor parentMonitor,@NotNull Cancellation cancellation)
    {
        final ProgressMonitor monitor=new MonitorWrapper(parentMonitor);

        // True only for a LocalFileSystem whose root equals the target's parent directory. copyTo
        // then receives false as its second argument, and the callback reselects the target.
        final boolean isSourceLocal=
            source instanceof LocalFileSystem &&
                ((LocalFileSystem)source).requireRoot().equals(targetPath.getParent());
        final CopyStrategy copySource=source.wrapEntry(entry);

        try {
            final Path actualTargetPath;
            // With NOFOLLOW_LINKS, a symlink to a directory does not count as a directory, so it
            // is overwritten rather than copied into.
            if(Files.isDirectory(targetPath,LinkOption.NOFOLLOW_LINKS)) {
                TransferAction.logger.debug("target path is directory "+targetPath);
                // Example: a target of /tmp/out that is a directory and an entry a.txt copy to
                // /tmp/out/a.txt.
                actualTargetPath=targetPath.resolve(entry.getName());
            }
            else if(targetPath.getParent()==null) { // If is root-directory
                TransferAction.logger.error("Could not copy to non-existing root "+targetPath);
                return null;
            }
            else {
                actualTargetPath=targetPath;
            }

            if(Files.exists(actualTargetPath,LinkOption.NOFOLLOW_LINKS)) {
                TransferAction.logger.debug("File exists "+actualTargetPath);
                // Declining the overwrite or a failed delete both end the operation with null, so
                // nothing is refreshed.
                if(!errorHandler.confirmOverwrite(sourcePath,actualTargetPath)) {
                    return null;
                }
                else if(!deleter.tryDelete(actualTargetPath,false,false,errorHandler)) {
                    TransferAction.logger.error("Failed to delete "+actualTargetPath);
                    return null;
                }
            }

            TransferAction.logger.debug("Copying "+sourcePath+" to "+actualTargetPath);
            monitor.setText("Copying "+copySource.getName());

            try {
                // An IOException goes to the error handler's onMoveError, and the refresh callback
                // is still returned afterwards.
                copySource.copyTo(actualTargetPath,!isSourceLocal,transfer,monitor,cancellation);
            }
            catch(IOException ex) {
                TransferAction.logger.error("Failed to copy "+sourcePath+" to "+actualTargetPath);
                errorHandler.onMoveError(sourcePath,actualTargetPath,ex);
            }
        }
        finally {
            // Runs on the early null returns and on exceptions as well, so the strategy is always
            // released.
            copySource.close();
        }

        return new Callback() {
            @Override
            public void run(PanelContext monitor) {
                browser.refresh();
                if(isSourceLocal) {
                    final LocalFileSystem parent=LocalFileSystem.fromPath(targetPath.getParent());
                    // Uses targetPath, not actualTargetPath, so for a directory target the pending
                    // name is that directory itself.
                    parent.setPendingPath(targetPath.getFileName().toString());
                    browser.select(parent,true);
                }
                transfer.refresh();
            }
        };
    }

}
