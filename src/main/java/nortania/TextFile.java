/*
 * Loads a text source as a list of lines together with the encoding found or forced while reading.
 * The full read decodes the stream through a cancelable reader and TextReader. A TextReadException
 * raised inside the read callback is held in an ErrorHolder and rethrown as ReadException after
 * readWith returns, so other IOExceptions pass straight through.
 */
package nortania;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Function;

import com.miratra.util.io.StreamSource;
import com.miratra.encoding.io.ReaderFactory;
import com.miratra.util.io.ReaderUtil;
import com.miratra.util.io.TextEncoding;
import com.miratra.util.io.TextReadException;
import com.miratra.util.io.TextReader;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Файл как список строк с кодировкой.
 *
 */
public final class TextFile {
    private final List lines;
    private final TextEncoding encoding;

    public static @NotNull TextFile read(@NotNull Path path, @NotNull ReaderFactory readerFactory) throws IOException {
        try {
            // Shortcut for a path with no forced encoding, no external loader and no cancellation;
            // a ReadException becomes IllegalValueException.
            return read(StreamSource.of(path), readerFactory, null, null, Cancellation.NONE);
        } catch (ReadException read) {
            throw new IllegalValueException();
        }
    }

    public static @NotNull TextFile read(@NotNull StreamSource source, @NotNull ReaderFactory readerFactory,
            @Nullable TextEncoding forceEncoding, @Nullable Function externalLoader, @NotNull Cancellation cancelToken)
            throws IOException, ReadException {
        ErrorHolder errorHolder = new ErrorHolder();
        TextFile textFile = (TextFile) source.readWith(stream -> {
            try {
                // The decoded reader is wrapped so that reads consult cancelToken.
                Reader reader = ReaderUtil.cancelable(readerFactory.createReader(stream),
                        () -> cancelToken.isCancelled());
                TextReader textReader = new TextReader(reader, forceEncoding, externalLoader);
                List lines = textReader.readLines();
                TextEncoding resultEncoding = textReader.getEncoding();
                return new TextFile(lines, resultEncoding);
            } catch (TextReadException ex) {
                // The error is kept and null is returned from the callback, so the error can be
                // rethrown as ReadException once readWith finishes.
                errorHolder.set(ex);
                return null;
            }
        });

        TextReadException error = (TextReadException) errorHolder.get();
        if (error != null) {
            throw new ReadException(error);
        }

        return textFile;
    }

    private TextFile(@NotNull List lines, @NotNull TextEncoding encoding) {
        this.lines = lines;
        this.encoding = encoding;
    }

    public @NotNull List getLines() {
        return this.lines;
    }

    public @NotNull TextEncoding getEncoding() {
        return this.encoding;
    }
}
