package com.miratra.encoding.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Detection algorithm (a more simple overview):
 * A) Detects charset from BOM for UTF-8, UTF16-LE, UTF16-BE is detected. This charset will be forced on the Reader.
 * B) falls back to UTF-8 detection for files without BOM. If UTF-8 is detected, the previously mentioned charset UTF-8 will be returned for such files.
 * C) For other files (or binary files) it falls back to the default detect algorithm.
 *
 * B uses the detection algorithm with following criteria which must match:
 * <ul>
 * <li>No NUL characters (0x00)</li>
 * <li>At least one UTF-8 (non-ASCII) sequence</li>
 * </ul>
 */
public final class CharsetConfiguredFactory extends Utf8DetectingReaderFactory implements ErrorHandlerProvider {

    private final ReaderFactory delegate2;
    private final WriterFactory writerFactory;
    private final CodingErrorHandler errorHandler;
    private final boolean detectCharset;
    private final CodingErrorAction errorAction;

    /**
     * Uses REPLACE as the coding error action for writers built on the detected charset.
     */
    @Deprecated
    public CharsetConfiguredFactory(@NotNull ReaderFactory readerFactory,
                                    @NotNull WriterFactory writerFactory,
                                    @Nullable CodingErrorHandler errorHandler,
                                    boolean detectCharset
    ) {
        this(readerFactory, writerFactory, errorHandler, detectCharset, CodingErrorAction.REPLACE);
    }

    /**
     * @param readerFactory     reader factory delegate
     * @param writerFactory     writer factory delegate
     * @param errorHandler      handler for coding errors
     * @param detectCharset     if false, readers and writers are created by the delegates unchanged
     * @param errorAction       coding error action for writers using the detected charset
     */
    private CharsetConfiguredFactory(@NotNull ReaderFactory readerFactory,
                                     @NotNull WriterFactory writerFactory,
                                     @Nullable CodingErrorHandler errorHandler,
                                     boolean detectCharset,
                                     CodingErrorAction errorAction) {
        // readerFactory also becomes the superclass delegate, used when neither a BOM nor UTF-8 is
        // detected.
        super(readerFactory);
        this.delegate2 = readerFactory;
        this.writerFactory = writerFactory;
        this.errorHandler = errorHandler;
        this.detectCharset = detectCharset;
        this.errorAction = errorAction;
    }

    @Override
    public @NotNull Reader createReader(@NotNull InputStream inputStream) throws IOException {
        if (!detectCharset) {
            return delegate2.createReader(inputStream);
        }
        return super.createReader(inputStream);
    }


    @Override
    public @NotNull Writer createWriter(@NotNull OutputStream outputStream) throws IOException {
        if (!detectCharset) {
            return writerFactory.createWriter(outputStream);
        }

        // This is the charset found by the latest createReader call, so the writer must be created
        // after the reader for the same file.
        Charset charset = getDetectedCharset();
        if (charset != null) {
            try {
                Writer writer = CharsetWriters.createWriter(charset, errorAction, outputStream);

                // Only a charset that came from a BOM gets a BOM written back, so a file detected
                // as UTF-8 without one is saved without one.
                if (hasForcedCharset()) {
                    // write BOM if also forced
                    CharsetWriters.writeBom(charset, outputStream);
                }

                return writer;
            } catch (UnsupportedEncodingException e) {
                // fall back to the writer factory below
            }
        }
        //fallback on original writer factory
        return writerFactory.createWriter(outputStream);
    }

    /**
     * May be null.
     */
    @Override
    public CodingErrorHandler getErrorHandler() {
        return this.errorHandler;
    }
}
