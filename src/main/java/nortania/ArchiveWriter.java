package nortania;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.nio.file.attribute.PosixFileAttributes;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Packs the local files counted by an {@link ItemCounter} into an archive ("Pack..."). Each entry is named by its
 * path below the directory of the selected files (so it starts with the selected file's name), with '/' as
 * separator and a trailing '/' for directories. A subclass writes one archive format.
 */
abstract class ArchiveWriter {

    private final ItemCounter itemCounter;
    private final ProgressMonitor progressMonitor;
    private final CopyErrorHandler errorHandler;

    protected ArchiveWriter(@NotNull ItemCounter itemCounter, @NotNull ProgressMonitor progressMonitor,
            @NotNull CopyErrorHandler errorHandler) {
        this.itemCounter = itemCounter;
        this.progressMonitor = progressMonitor;
        this.errorHandler = errorHandler;
    }

    /**
     * @param name the entry name, ending with '/'
     */
    protected abstract void addDirectoryEntry(String name, FileTime date) throws IOException;

    /**
     * Writes the file's bytes as entry.
     *
     * @param attributes the attributes of the file (of the link's target for a link)
     */
    protected abstract void addFileEntry(Path path, String name, BasicFileAttributes attributes) throws IOException;

    /**
     * Creates the archive file and writes all entries into it.
     *
     * @return false if cancelled or stopped after an error
     */
    public abstract boolean writeArchive(Path archive, FileOperations fileOperations, Cancellation cancellation)
            throws IOException;

    /**
     * Walks the counted files and adds each as entry, showing the progress. A file that can't be read is reported
     * to the error handler, which decides whether to skip it or to stop.
     *
     * @return false if cancelled or stopped after an error
     */
    protected boolean writeEntries(Cancellation cancellation) {
        int total = itemCounter.getTotal();
        int[] done = {0};
        progressMonitor.setProgress(0, total);
        return itemCounter.walk(new TreeVisitor() {
            @Override
            public boolean visitFile(Path path, RemotePath remotePath, BasicFileAttributes attrs) {
                progressMonitor.setText("Packing " + path);
                try {
                    addDirectoryEntry(remotePath.getPath() + "/", attrs.lastModifiedTime());
                } catch (IOException e) {
                    Logging.LOG.warn("Failed to pack directory " + path, e);
                    return errorHandler.shouldSkipException(path, e);
                }
                progressMonitor.setProgress(++done[0], total);
                return true;
            }

            @Override
            public boolean copyDirectory(Path path, RemotePath remotePath, @Nullable BasicFileAttributes attrs) {
                progressMonitor.setText("Packing " + path);
                try {
                    addEntry(path, remotePath.getPath(), attrs);
                } catch (IOException e) {
                    Logging.LOG.warn("Failed to pack file " + path, e);
                    if (!errorHandler.shouldSkipException(path, e)) {
                        return false;
                    }
                }
                progressMonitor.setProgress(++done[0], total);
                return !cancellation.isCancelled();
            }
        }, cancellation) && !cancellation.isCancelled();
    }

    private void addEntry(Path path, String name, @Nullable BasicFileAttributes attrs) throws IOException {
        if (attrs == null || attrs.isSymbolicLink() || !(attrs instanceof PosixFileAttributes)) {
            // the walk does not follow links: pack what the link points to, with its permissions where there are any
            attrs = readAttributes(path);
        }
        if (attrs.isDirectory()) {
            // a link to a directory: only the entry, its contents are not walked
            addDirectoryEntry(name + "/", attrs.lastModifiedTime());
        }
        else if (attrs.isRegularFile()) {
            addFileEntry(path, name, attrs);
        }
        else {
            Logging.LOG.info("Not packing " + path + ": no regular file");
        }
    }

    private static BasicFileAttributes readAttributes(Path path) throws IOException {
        try {
            return Files.readAttributes(path, PosixFileAttributes.class);
        } catch (UnsupportedOperationException e) {
            return Files.readAttributes(path, BasicFileAttributes.class);
        }
    }
}
