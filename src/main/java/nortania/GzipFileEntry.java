/*
 * Copy strategy for the single file inside a gzip archive. Its name and size come from the listing
 * entry, and its data comes from decompressing the owner's whole .gz file.
 */
package nortania;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import lombok.SneakyThrows;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.jetbrains.annotations.NotNull;

class GzipFileEntry extends CopyStrategy {
    final String entryName;
    final FileEntry2 entry;
    final GzipFileSystem owner;

    GzipFileEntry(GzipFileSystem owner, String entryName, FileEntry2 entry) {
        this.owner = owner;
        this.entryName = entryName;
        this.entry = entry;
    }

    @Override
    public String getName() {
        return entryName;
    }

    @Override
    @NotNull
    @SneakyThrows
    public InputStream openStream() {
        // Each call opens a new decompressing stream at the start of the file, and the caller must
        // close it. SneakyThrows lets an IOException escape without being declared.
        return new GzipCompressorInputStream(Files.newInputStream(owner.path));
    }

    @Override
    public void copyTo(@NotNull Path target, boolean markReadOnly, @NotNull FileOperations fileOps, @NotNull ProgressMonitor monitor, @NotNull Cancellation cancel) throws IOException {
        extractEntry(target, markReadOnly, entry, fileOps, monitor, cancel);
    }

    @Override
    public long getSize() {
        return entry.getSize();
    }
}
