package nortania;

import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.SeekableByteChannel;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A file that can be read and copied out: a local file or an entry of an archive.
 */
public abstract class CopyStrategy {

    public abstract String getName();

    @NotNull
    public abstract InputStream openStream() throws IOException;

    /**
     * @return a channel for random access, or null if the file can only be streamed
     */
    @Nullable
    public SeekableByteChannel openChannel() throws IOException {
        return null;
    }

    /**
     * Copies the file to the destination.
     *
     * @param preserveTime whether the destination gets the file's modification time
     */
    public abstract void copyTo(@NotNull Path destination, boolean preserveTime, @NotNull FileOperations attrSetter,
                                @NotNull ProgressMonitor monitor, @NotNull Cancellation cancel) throws IOException;

    public abstract long getSize();

    /**
     * Releases what {@link #openStream()} keeps open; the file may be read again afterwards.
     */
    public void close() {
    }

    /**
     * Writes the contents of {@link #openStream()}, the file of the entry, to the destination.
     *
     * @param preserveTime whether the destination gets the entry's modification time
     */
    protected void extractEntry(@NotNull Path destination, boolean preserveTime, @NotNull FileEntry2 entry,
                                @NotNull FileOperations fileOps, @NotNull ProgressMonitor monitor,
                                @NotNull Cancellation cancel) throws IOException {
        monitor.setText("Extracting " + entry.getName());
        try (InputStream stream = openStream()) {
            FileCopier.copyStream(stream, entry.getSize(), destination, fileOps, monitor, cancel);
        }
        if (preserveTime && entry.getModified() > 0) {
            fileOps.setLastModifiedTime(destination, FileTime.fromMillis(entry.getModified()));
        }
    }
}
