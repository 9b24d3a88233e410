/*
 * Builds Readers over byte streams, choosing the charset from a leading byte order mark or, when
 * enabled, by test-decoding the start of the stream as UTF-8, and otherwise handing the stream to
 * a delegate factory. createReader peeks up to three bytes for a BOM; if none matches, the peeked
 * bytes are pushed back and the stream goes either straight to the delegate or through
 * detectAndCreateReader, which replays what detection consumed ahead of the rest. Each
 * createReader call resets and then sets detectedCharset and charsetFromBom, so getDetectedCharset
 * and hasForcedCharset describe the most recent reader and must be queried after createReader.
 */
package com.miratra.encoding.io;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.io.Reader;
import java.io.SequenceInputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import nortania.AbstractBooleanOption;
import nortania.AbstractIntegerOption;

/**
 * Allows detection of UTF-8 encoded text files that lack BOM.
 *
 * @see CharsetConfiguredFactory for a bit more explanation
 */
public class Utf8DetectingReaderFactory implements ReaderFactory {

    /**
     * Read once per factory in the protected constructor, so a changed option only affects
     * factories created afterwards.
     */
    private static final AbstractBooleanOption detectUtf8WithoutBomOption = new Utf8DetectOption();
    /**
     * Read on every isUtf8Text call, so a change applies to the next detection; a value of 0 or
     * below means no character limit.
     */
    public static final AbstractIntegerOption maxCharsOption = new Utf8MaxCharsOption();
    private final ReaderFactory delegate;

    /**
     * Flag that keeps track where detectedCharset comes from, i.e. is it (forced) from BOM or an UTF-8 encoding detection.
     */
    private boolean charsetFromBom;
    /**
     * keeps track whether UTF-8 should be detected.
     */
    private final boolean detectUtf8;
    /**
     * Stays null when the delegate picked the charset, since only createCharsetReader sets it.
     */
    private @Nullable Charset detectedCharset;

    protected Utf8DetectingReaderFactory(@NotNull ReaderFactory delegate) {
        this(delegate, detectUtf8WithoutBomOption.getValue());
    }

    /**
     * detectUtf8 switches only the BOM-less UTF-8 test; the BOM check runs either way.
     */
    Utf8DetectingReaderFactory(@NotNull ReaderFactory delegate, boolean detectUtf8) {
        this.delegate = delegate;
        this.detectUtf8 = detectUtf8;
    }

    public static ReaderFactory wrap(final @NotNull ReaderFactory delegate) {
        return new Utf8DetectingReaderFactory(delegate);
    }

    @Override
    public @NotNull Reader createReader(@NotNull InputStream inputStream) throws IOException {
        // Reset first so values from an earlier call never carry over into this one.
        detectedCharset = null;
        charsetFromBom = false;
        // Capacity 3 matches the longest BOM checked; bytes are read from the raw stream and
        // unread here in reverse order (b3, b2, b1), so the pushback stream yields them again as
        // b1, b2, b3.
        PushbackInputStream pushbackInputStream = new PushbackInputStream(inputStream, 3);
        int b1 = inputStream.read();
        if (b1 >= 0) {
            try {
                int b2 = inputStream.read();
                if (b2 >= 0) {
                    try {
                        // A BOM is consumed from the raw stream and the reader is built on that
                        // stream, so the BOM never reaches the reader; the unreads in the finally
                        // blocks then only refill the pushback stream, which goes unused.
                        if (b1 == 0xFF && b2 == 0xFE) {
                            return createCharsetReader("UTF-16LE", StandardCharsets.UTF_16LE, inputStream, true);
                        } else if (b1 == 0xFE && b2 == 0xFF) {
                            return createCharsetReader("UTF-16BE", StandardCharsets.UTF_16BE, inputStream, true);
                        } else {
                            // A third byte is read only when the first two are not a UTF-16 mark;
                            // a stream of one or two bytes skips the UTF-8 check with what it has.
                            int b3 = inputStream.read();
                            if (b3 >= 0) {
                                try {
                                    if (b1 == 0xEF && b2 == 0xBB && b3 == 0xBF) {
                                        return createCharsetReader("UTF-8", StandardCharsets.UTF_8, inputStream, true);
                                    }
                                } finally {
                                    pushbackInputStream.unread(b3);
                                }
                            }
                        }
                    } catch (UnsupportedEncodingException e) {
                        // ignore
                    } finally {
                        pushbackInputStream.unread(b2);
                    }
                }
            } finally {
                pushbackInputStream.unread(b1);

            }
        }
        // Without UTF-8 detection, a stream lacking a recognised BOM goes to the delegate with its
        // peeked bytes restored.
        if (!detectUtf8) {
            return delegate.createReader(pushbackInputStream);
        }

        return detectAndCreateReader(pushbackInputStream);
    }

    public @Nullable Charset getDetectedCharset() {
        return detectedCharset;
    }

    /**
     * True only for a charset taken from a BOM, which CharsetConfiguredFactory uses to decide
     * whether to write a BOM back out.
     */
    protected boolean hasForcedCharset() {
        return charsetFromBom && detectedCharset != null;
    }

    private Reader detectAndCreateReader(InputStream inputStream)
            throws IOException {

        BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream, 32000);

        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        boolean containsUtf8 = isUtf8Text(new RecordingInputStream(bufferedInputStream, buffer));

        // Whatever detection wrote into buffer is replayed first, followed by what remains in
        // bufferedInputStream, so the returned reader starts at the stream's first byte.
        InputStream inputWithBuffer = new SequenceInputStream(
                new ByteArrayInputStream(buffer.toByteArray()),
                bufferedInputStream);

        if (containsUtf8) {
            // bomSkipped is false here, so a writer for detected UTF-8 does not get a BOM.
            return createCharsetReader("UTF-8", StandardCharsets.UTF_8, inputWithBuffer, false);
        } else {
            return delegate.createReader(inputWithBuffer);
        }
    }

    private @NotNull Reader createCharsetReader(@NotNull String charsetName, @NotNull Charset charset,
                                                @NotNull InputStream inputStream, boolean bomSkipped) throws UnsupportedEncodingException {
        // The charset-name form of InputStreamReader is what declares
        // UnsupportedEncodingException; the fields are set only after it succeeds, so a failure
        // leaves them as reset.
        Reader reader = new InputStreamReader(inputStream, charsetName);
        detectedCharset = charset;
        charsetFromBom = bomSkipped;
        return reader;
    }

    /**
     * Detects whether the text content in {@code inputStream} is valid UTF-8 text
     */
    private static boolean isUtf8Text(InputStream inputStream) {
        // REPORT makes malformed bytes throw, which the catch below treats as not UTF-8, instead
        // of silently replacing them.
        CharsetDecoder charsetDecoder = StandardCharsets.UTF_8.newDecoder();
        charsetDecoder.onMalformedInput(CodingErrorAction.REPORT);
        charsetDecoder.onUnmappableCharacter(CodingErrorAction.REPORT);

        int maxChars = maxCharsOption.getValue();
        boolean containsUtf8 = false;
        boolean containsNullOrIllegal = false;
        Reader reader = new InputStreamReader(inputStream, charsetDecoder);
        try {
            for (; ; ) {
                int read = reader.read();
                if (read < 0) {
                    break;
                }

                if (read == 0) {
                    // this disallows files with null bytes from being detected as UTF-8
                    containsNullOrIllegal = true;
                    break;
                }
                // Any char of 128 or above, including either half of a surrogate pair, counts as
                // non-ASCII; pure ASCII text yields false and goes to the delegate.
                if (read >= 128) {
                    containsUtf8 = true;
                }
                // Example: with maxChars 3 and chars 'a', 'é', 'b', 'c', the count drops 2, 1, 0
                // and stops after 'b', so the result is true and 'c' or any later NUL is never
                // examined.
                if (maxChars > 0) {
                    maxChars--;
                    if (maxChars == 0) {
                        break;
                    }
                }
            }
        } catch (IOException ignored) {
            // the decoder reports invalid input as an exception
            containsNullOrIllegal = true;
        }
        // An empty stream yields false, since no non-ASCII char was seen.
        return containsUtf8 && !containsNullOrIllegal;
    }
}
