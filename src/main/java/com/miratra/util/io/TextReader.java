package com.miratra.util.io;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.CharacterCodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.jetbrains.annotations.Nullable;

/**
 * Reads a text as lines that keep their line separators, and tells which separator the text uses.
 */
public class TextReader {

    private final Reader reader;
    private final @Nullable TextEncoding forceEncoding;
    private final @Nullable Function externalLoader;
    private TextEncoding encoding = TextEncoding.NONE;

    public TextReader(Reader reader, @Nullable TextEncoding forceEncoding, @Nullable Function externalLoader) {
        this.reader = reader;
        this.forceEncoding = forceEncoding;
        this.externalLoader = externalLoader;
    }

    /**
     * @return the lines, each with its separator; the last one has none (it may be empty)
     * @throws TextReadException if the text can't be decoded
     */
    public List readLines() throws IOException, TextReadException {
        if (externalLoader != null) {
            return (List) externalLoader.apply(reader);
        }
        List lines = new ArrayList();
        try {
            new LineParser() {
                @Override
                protected void onLine(StringBuilder line, @Nullable String eol) {
                    if (eol != null) {
                        TextEncoding found = TextEncoding.of(eol);
                        encoding = encoding == TextEncoding.NONE || encoding == found ? found : TextEncoding.MIXED;
                        line.append(eol);
                    }
                    lines.add(line.toString());
                }
            }.parse(reader);
        } catch (CharacterCodingException e) {
            throw new TextReadException(e);
        }
        return lines;
    }

    public TextEncoding getEncoding() {
        return forceEncoding != null ? forceEncoding : encoding;
    }
}
