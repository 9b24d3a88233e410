/*
 * Abstract holder for one comparison's inputs: the left and right text, hidden and read-only
 * flags, an optional path, error-handler providers for both files, optional coding error handlers
 * and encodings per side, and a recursive flag. Subclasses supply the content, charset, MIME type
 * and a sameness check against another source. All fields are set once in the constructor and
 * exposed as public finals alongside the two text getters.
 */
package nortania;

import com.miratra.encoding.io.CodingErrorHandler;
import com.miratra.encoding.io.ErrorHandlerProvider;
import com.miratra.util.io.TextEncoding;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class FileSource
{
    public final TextLines leftText;

    public final TextLines rightText;

    public final boolean hidden;

    public final boolean readOnly;

    @Nullable
    public final String path;

    @NotNull
    public final ErrorHandlerProvider sourceFile;

    @NotNull
    public final ErrorHandlerProvider targetFile;

    @Nullable
    public final CodingErrorHandler leftAttributes;

    @Nullable
    public final CodingErrorHandler rightAttributes;

    @NotNull
    public final TextEncoding leftLabel;

    @NotNull
    public final TextEncoding rightLabel;

    /**
     * MergeResult.isValid returns this flag as is.
     */
    public final boolean recursive;

    protected abstract Object getContent();

    /**
     * Subclasses decide what counts as the same source.
     */
    protected abstract boolean isSameAs( FileSource other );

    @Nullable
    protected abstract String getCharset();

    @Nullable
    protected abstract String getMimeType();

    /**
     * Stores each argument as given, with no null checks or copying, so the annotations are the
     * only guard and the TextLines objects stay shared with the caller.
     */
    protected FileSource( @NotNull TextLines leftText, @NotNull TextLines rightText, boolean hidden, boolean readOnly, @Nullable String path, @NotNull ErrorHandlerProvider sourceFile, @NotNull ErrorHandlerProvider targetFile, @Nullable CodingErrorHandler leftCodingErrorHandler, @Nullable CodingErrorHandler rightCodingErrorHandler, @NotNull TextEncoding leftLabel, @NotNull TextEncoding rightLabel, boolean recursive )
    {
        this.leftText = leftText;
        this.rightText = rightText;
        this.hidden = hidden;
        this.readOnly = readOnly;
        this.path = path;
        this.sourceFile = sourceFile;
        this.targetFile = targetFile;
        this.leftAttributes = leftCodingErrorHandler;
        this.rightAttributes = rightCodingErrorHandler;
        this.leftLabel = leftLabel;
        this.rightLabel = rightLabel;
        this.recursive = recursive;
    }

    public final TextLines getLeftText()
    {
        return leftText;
    }

    public final TextLines getRightText()
    {
        return rightText;
    }
}
