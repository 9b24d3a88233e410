/*
 * Holds the two loaded texts of a file compare with the paths they came from, the note on why
 * editing is refused, the line separators that appended lines get on each side, and whether the
 * load was binary. The superclass gets the texts, editability, charset providers, error handlers
 * and existing line ends. This class adds identity by path, a label for the line ends and the
 * note, through its overrides.
 */
package nortania;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.Objects;

import com.miratra.encoding.io.CodingErrorHandler;
import com.miratra.encoding.io.ErrorHandlerProvider;
import com.miratra.util.io.TextEncoding;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The loaded texts of two files compared with each other. */
public final class FileContents extends FileSource {
    @Nullable
    private final Path leftPath;
    @Nullable
    private final Path rightPath;
    @Nullable
    private final String editNote;
    /** The line separators new lines get on each side. */
    @NotNull
    final TextEncoding leftAppendEol;
    @NotNull
    final TextEncoding rightAppendEol;
    final boolean binary;

    FileContents(@Nullable Path leftPath, @Nullable Path rightPath, @NotNull TextLines leftText, @NotNull TextLines rightText,
                 boolean leftEditable, boolean rightEditable, @Nullable String editNote,
                 @NotNull ErrorHandlerProvider leftProvider, @NotNull ErrorHandlerProvider rightProvider,
                 @Nullable CodingErrorHandler leftErrorHandler, @Nullable CodingErrorHandler rightErrorHandler,
                 @NotNull TextEncoding leftEol, @NotNull TextEncoding rightEol,
                 @NotNull TextEncoding leftAppendEol, @NotNull TextEncoding rightAppendEol, boolean binary) {
        // Only the existing line ends go to the superclass; the separators for appended lines are
        // kept in this class's own fields.
        super(leftText, rightText, leftEditable, rightEditable, null, leftProvider, rightProvider, leftErrorHandler,
                rightErrorHandler, leftEol, rightEol, true);
        this.leftPath = leftPath;
        this.rightPath = rightPath;
        this.editNote = editNote;
        this.leftAppendEol = leftAppendEol;
        this.rightAppendEol = rightAppendEol;
        this.binary = binary;
    }

    @Nullable
    public Path getPath(boolean left) {
        return left ? leftPath : rightPath;
    }

    @Override
    protected Object getContent() {
        return Arrays.asList(leftPath, rightPath);
    }

    @Override
    protected boolean isSameAs(FileSource other) {
        // Identity rests only on the two paths, with null equal to null, so a reload of the same
        // pair counts as the same source whatever its text, editability or binary flag.
        return other instanceof FileContents && Objects.equals(leftPath, ((FileContents) other).leftPath)
                && Objects.equals(rightPath, ((FileContents) other).rightPath);
    }

    /** The line separators of the two files, e.g. "LF" or "CRLF/LF". */
    @Nullable
    @Override
    protected String getCharset() {
        // The labels are compared with ==, so a single name is shown only when both sides hold the
        // very same object; otherwise both names are joined by a slash.
        return leftLabel == rightLabel ? leftLabel.name() : leftLabel.name() + "/" + rightLabel.name();
    }

    /** Why the texts cannot be edited, or null. */
    @Nullable
    @Override
    protected String getMimeType() {
        return editNote;
    }

    @Override
    public String toString() {
        return leftPath + " <> " + rightPath;
    }
}
