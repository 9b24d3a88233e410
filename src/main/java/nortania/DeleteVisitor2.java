/*
 * Deletes each path a tree walk hands it and reports progress as deleted items against a total
 * taken from the ItemCounter at construction. Both callbacks, copyDirectory for files and
 * enterDirectory for directories, call FileDeleter.deletePath, log any failure and then ask the
 * CopyErrorHandler whether to carry on.
 */
package nortania;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;

class DeleteVisitor2 extends TreeVisitor {

    final LocalFileSystem owner;
    final ItemCounter itemCounter;
    final FileDeleter fileOperations;
    final CopyErrorHandler errorHandler;
    final ProgressMonitor monitor;
    private final int totalItems;

    private int deletedItems;

    DeleteVisitor2(LocalFileSystem owner, ItemCounter itemCounter, ProgressMonitor monitor, FileDeleter fileDeleter, CopyErrorHandler errorHandler) {
        this.owner = owner;
        this.itemCounter = itemCounter;
        this.monitor = monitor;
        this.fileOperations = fileDeleter;
        this.errorHandler = errorHandler;
        // Directories plus files, read once here; for example 3 directories and 7 files give 10,
        // the denominator of every setProgress call.
        totalItems = itemCounter.getDirectoryCount() + itemCounter.getFileCount();
    }

    @Override
    public boolean copyDirectory(Path realPath, RemotePath logicalPath, BasicFileAttributes attr) {
        LocalFileSystem.LOG.debug("Deleting file " + realPath);
        monitor.setText("Deleting " + realPath);
        try {
            fileOperations.deletePath(realPath);
        } catch (IOException e) {
            LocalFileSystem.LOG.warn("Deleting file failed " + realPath, e);
            // Files consult shouldSkipWrite; false returns at once without counting the item,
            // while true falls through so a skipped failure still advances progress.
            if(!errorHandler.shouldSkipWrite(realPath, e)) {
                return false;
            }
        }
        deletedItems += 1;
        monitor.setProgress(deletedItems, totalItems);
        return true;
    }

    @Override
    public boolean enterDirectory(Path realPath) {
        LocalFileSystem.LOG.debug("Deleting dir " + realPath);
        monitor.setText("Deleting " + realPath);
        try {
            fileOperations.deletePath(realPath);
        } catch (IOException e) {
            LocalFileSystem.LOG.warn("Deleting directory failed " + realPath, e);
            // Directories consult shouldSkipRead instead, with the same return rule as files.
            if(!errorHandler.shouldSkipRead(realPath, e)) {
                return false;
            }
        }
        deletedItems++;
        monitor.setProgress(deletedItems, totalItems);
        return true;
    }
}
