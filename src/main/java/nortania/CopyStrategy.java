package nortania;

import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.SeekableByteChannel;
import java.nio.file.Path;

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

    public abstract void copyTo(@NotNull Path destination, boolean ignoreExceptions, @NotNull FileOperations attrSetter,
                                @NotNull ProgressMonitor monitor, @NotNull Cancellation cancel) throws IOException;

    public abstract long getSize();
}
