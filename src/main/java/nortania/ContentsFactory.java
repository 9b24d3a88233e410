/*
 * Declares a factory that builds a FileSource from both sides' text, encodings, error handlers and
 * per-call flags.
 */
package nortania;

import com.miratra.encoding.io.CodingErrorHandler;
import com.miratra.encoding.io.ErrorHandlerProvider;
import com.miratra.util.io.TextEncoding;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ContentsFactory
{
    /**
     * Only the MIME type and the two coding error handlers may be null; every other object
     * argument is marked as required.
     */
    FileSource createFileContents( @NotNull TextLines leftText, @NotNull TextLines rightText, boolean readOnly, boolean partialDiff, @Nullable String mimeType, @NotNull ErrorHandlerProvider sourceFile, @NotNull ErrorHandlerProvider targetFile, @Nullable CodingErrorHandler leftCodingErrorHandler, @Nullable CodingErrorHandler rightCodingErrorHandler, @NotNull TextEncoding leftCharset, @NotNull TextEncoding rightCharset, @NotNull TextEncoding mergeRecommendation, @NotNull TextEncoding lineSeparator, boolean includeEmpty );
}
