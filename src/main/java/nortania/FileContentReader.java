/*
 * Loads the left and right files of a compare into a FileSource by handing their byte streams,
 * charset providers, editability flags and cancellation to ContentsModel.loadContents. It also
 * passes a FileContentsFactory that puts the two paths onto the result. A side whose path is null
 * or names no regular file is passed as a null stream.
 */
package nortania;

import java.nio.file.Files;
import java.nio.file.Path;

import com.miratra.encoding.io.ErrorHandlerProvider;
import com.miratra.util.io.StreamSource;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads two files for the compare, each with its charset handling ({@link ErrorHandlerProvider}); a missing file (null
 * or not existing) reads as an empty side.
 */
public final class FileContentReader implements ContentReader {
    @Nullable
    private final Path leftPath;
    @Nullable
    private final Path rightPath;
    @NotNull
    private final ErrorHandlerProvider leftProvider;
    @NotNull
    private final ErrorHandlerProvider rightProvider;
    private final boolean leftEditable;
    private final boolean rightEditable;
    @NotNull
    private final Cancellation cancellation;

    public FileContentReader(@Nullable Path leftPath, @Nullable Path rightPath, @NotNull ErrorHandlerProvider leftProvider,
                             @NotNull ErrorHandlerProvider rightProvider, boolean leftEditable, boolean rightEditable,
                             @NotNull Cancellation cancellation) {
        this.leftPath = leftPath;
        this.rightPath = rightPath;
        this.leftProvider = leftProvider;
        this.rightProvider = rightProvider;
        this.leftEditable = leftEditable;
        this.rightEditable = rightEditable;
        this.cancellation = cancellation;
    }

    @Override
    public FileSource read(boolean binary) throws ReadException {
        // The factory gets the raw paths, not the streams, so a side read as empty still keeps its
        // path in the resulting FileContents.
        return ContentsModel.loadContents(new ContentsLoader(), leftProvider, rightProvider, stream(leftPath), stream(rightPath),
                null, null, null, null, leftEditable, rightEditable, cancellation,
                new FileContentsFactory(leftPath, rightPath), binary);
    }

    @Nullable
    private static StreamSource stream(@Nullable Path path) {
        // Files.isRegularFile is false for a directory as well as for a missing file, so a
        // directory path also yields null and reads as an empty side.
        return path != null && Files.isRegularFile(path) ? StreamSource.of(path) : null;
    }
}
