/*
 * Creates a directory in the browser's current location after asking for its name. Local locations
 * use the superclass's flow, which ends in create here; writable SFTP folders take their own path,
 * making the directory on the server inside a page operation and then refreshing the browser.
 */
package nortania;

import java.io.IOException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * "Create Directory": asks for a name and creates the directory (with missing parents) in the current directory,
 * a local one or one on an SFTP server.
 */
public final class CreateDirAction extends NewEntryAction {

    public CreateDirAction(@NotNull FolderComparison comparison, @NotNull MainPage page, @NotNull FileOperations fileOps) {
        super(comparison, page, fileOps, "Create Directory", "Directory Name");
    }

    @Override
    protected boolean accepts(@NotNull ArchiveItem location) {
        // Widens the superclass's check so that a writable SFTP folder also qualifies.
        return super.accepts(location) || location instanceof SftpFolder && ((SftpFolder) location).isWritable();
    }

    @Override
    protected void execute(@NotNull FolderComparison comparison) {
        if (!(comparison.getCurrentState() instanceof SftpFolder)) {
            super.execute(comparison);
            return;
        }
        SftpFolder folder = (SftpFolder) comparison.getCurrentState();
        Browser browser = comparison.getCurrent();
        askName(folder.getPathString(), browser, name -> {
            CopyErrorHandler errorHandler = page.createOperation("Create Directory");
            page.runOperationIn("Create Directory", browser, (monitor, cancellation) -> {
                try {
                    folder.makeDirectory(name);
                } catch (IOException e) {
                    reportError(errorHandler, SftpCopyVisitor.toPath(folder.remotePath.resolve(name)), e);
                }
                // The browser refreshes even when makeDirectory failed, since the error is only
                // reported.
                return result -> browser.refresh();
            });
        });
    }

    @Override
    protected void reportError(@NotNull CopyErrorHandler errorHandler, @NotNull Path path, @NotNull IOException e) {
        errorHandler.shouldSkipCreateDirError(path, e);
    }

    @Override
    protected void create(@NotNull Path path) throws IOException {
        // Missing parents are created first, recursively: for a/b/c where only a exists, this
        // creates a/b and then a/b/c. Files.isDirectory checks the parents on the default file
        // system.
        Path parent = path.getParent();
        if (parent != null && !java.nio.file.Files.isDirectory(parent))
            create(parent);
        fileOps.createDirectory(path);
    }
}
