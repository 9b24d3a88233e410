/*
 * Copy source for one entry of a zip archive located at the ZipSource path. openStream opens the
 * archive on every call, checks that the entry exists and is not a directory, and returns a
 * ZipEntryStream that owns the open ZipFile. copyTo hands the stored entry info to extractEntry,
 * and name and size come from the path and info given to the constructor.
 */
package nortania;

import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.nio.file.Path;

import lombok.SneakyThrows;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.jetbrains.annotations.NotNull;

class ZipEntrySource extends CopyStrategy {
    final String path;
    final String entryName;
    final FileEntry2 info;
    final ZipSource source;

    ZipEntrySource(ZipSource source, String path, String entryName, FileEntry2 info) {
        this.source = source;
        this.path = path;
        this.entryName = entryName;
        this.info = info;
    }

    @Override
    public String getName() {
        return path;
    }

    @Override
    @NotNull
    @SneakyThrows
    public InputStream openStream() {
        // Each call opens its own ZipFile, so streams from separate calls do not share state.
        ZipFile file = new ZipFile(FileChannel.open(source.path));
        boolean success = false;
        try {
            ZipArchiveEntry entry = file.getEntry(entryName);
            if (entry == null)
                throw new IOException("No entry for " + entryName + " found in " + source.path + ".");
            // The directory check uses the stored info, not the zip entry just read.
            if (info.isDirectory())
                throw new IOException("Entry for " + entryName + " is directory.");
            success = true;
            InputStream _str = file.getInputStream(entry);
            // the returned stream closes the zip file when it is closed
            return new ZipEntryStream(this, _str, file);
        } finally {
            if (!success)
                file.close();
        }
    }

    @Override
    public void copyTo(@NotNull Path targetDir, boolean isCopy, @NotNull FileOperations ops,
            @NotNull ProgressMonitor progress, @NotNull Cancellation cancellation) throws IOException {
        extractEntry(targetDir, isCopy, this.info, ops, progress, cancellation);
    }

    @Override
    public long getSize() {
        return info.getSize();
    }
}
