package nortania;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A file that is not on the local disk (an entry of a 7z archive, a file of an SFTP server): to read or copy it, it is
 * first fetched into a temporary file of the temporary directory by {@link #extractTo}.
 */
abstract class ExtractionBase extends CopyStrategy {
    protected final RemotePath folder;
    protected final FileEntry2 entry;
    protected final Path tempDir;
    @Nullable
    protected final FileOperations fileOps;

    /**
     * @param folder the folder of the entry, in the archive or on the server
     * @param tempDir the directory the entry is fetched into
     */
    protected ExtractionBase(RemotePath folder, FileEntry2 entry, Path tempDir, @Nullable FileOperations fileOps) {
        this.folder = folder;
        this.entry = entry;
        this.tempDir = tempDir;
        this.fileOps = fileOps;
    }

    /**
     * Fetches the entry of the path into the file, which does not exist yet.
     */
    protected abstract void extractTo(Path toFile, RemotePath remotePath) throws IOException;

    @Override
    public String getName() {
        return entry.getName();
    }

    @Override
    public long getSize() {
        return entry.getSize();
    }

    /**
     * Returns a stream of the fetched file, which deletes the file when it is closed.
     */
    @Override
    @NotNull
    public InputStream openStream() throws IOException {
        return Files.newInputStream(fetch(), StandardOpenOption.DELETE_ON_CLOSE);
    }

    @Override
    public void copyTo(@NotNull Path destination, boolean ignoreExceptions, @NotNull FileOperations attrSetter,
                       @NotNull ProgressMonitor monitor, @NotNull Cancellation cancel) throws IOException {
        monitor.setText("Extracting " + entry.getName());
        Path file = fetch();
        try {
            Files.move(file, destination, StandardCopyOption.REPLACE_EXISTING);
        } finally {
            Files.deleteIfExists(file);
        }
    }

    @NotNull
    private Path fetch() throws IOException {
        Files.createDirectories(tempDir);
        Path file = Files.createTempFile(tempDir, "extract-", ".tmp");
        Files.delete(file);
        extractTo(file, folder.resolve(entry.getName()));
        return file;
    }
}
