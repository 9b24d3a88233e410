package nortania;

import com.miratra.encoding.io.CodingErrorHandler;
import com.miratra.encoding.io.ErrorHandlerProvider;
import com.miratra.core.io.LineSeparator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ContentsFactory
{
    FileSource createFileContents( @NotNull TextLines leftText, @NotNull TextLines rightText, boolean readOnly, boolean partialDiff, @Nullable String mimeType, @NotNull ErrorHandlerProvider sourceFile, @NotNull ErrorHandlerProvider targetFile, @Nullable CodingErrorHandler leftCodingErrorHandler, @Nullable CodingErrorHandler rightCodingErrorHandler, @NotNull LineSeparator leftCharset, @NotNull LineSeparator rightCharset, @NotNull LineSeparator mergeRecommendation, @NotNull LineSeparator lineSeparator, boolean includeEmpty );
}
