/*
 * Builds the FileContents of a compare from the texts and settings the loader supplies, adding the
 * left and right paths fixed when the factory was made. FileContentReader makes a new factory on
 * each read and passes it to ContentsModel.loadContents.
 */
package nortania;

import java.nio.file.Path;

import com.miratra.encoding.io.CodingErrorHandler;
import com.miratra.encoding.io.ErrorHandlerProvider;
import com.miratra.util.io.TextEncoding;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Makes the {@link FileContents} of two files. */
public final class FileContentsFactory implements ContentsFactory {
    @Nullable
    private final Path leftPath;
    @Nullable
    private final Path rightPath;

    public FileContentsFactory(@Nullable Path leftPath, @Nullable Path rightPath) {
        this.leftPath = leftPath;
        this.rightPath = rightPath;
    }

    @Override
    public FileSource createFileContents(@NotNull TextLines leftText, @NotNull TextLines rightText, boolean leftEditable,
                                         boolean rightEditable, @Nullable String editNote,
                                         @NotNull ErrorHandlerProvider leftProvider, @NotNull ErrorHandlerProvider rightProvider,
                                         @Nullable CodingErrorHandler leftErrorHandler, @Nullable CodingErrorHandler rightErrorHandler,
                                         @NotNull TextEncoding leftEol, @NotNull TextEncoding rightEol,
                                         @NotNull TextEncoding leftAppendEol, @NotNull TextEncoding rightAppendEol, boolean binary) {
        // Arguments are forwarded unchanged and in the same order, with the paths first; either
        // path may be null, which gives a FileContents whose getPath returns null for that side.
        return new FileContents(leftPath, rightPath, leftText, rightText, leftEditable, rightEditable, editNote, leftProvider,
                rightProvider, leftErrorHandler, rightErrorHandler, leftEol, rightEol, leftAppendEol, rightAppendEol, binary);
    }
}
