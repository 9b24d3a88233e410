package nortania;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.miratra.encoding.io.CharsetConfiguredFactory;
import com.miratra.encoding.io.CodingErrorHandler;
import com.miratra.util.io.TextReadException;
import com.miratra.util.io.TextReader;
import org.jetbrains.annotations.NotNull;

/**
 * One file of a 3-way merge read as lines that keep their line ends, with what is needed to write it back as it was
 * read: the charset it was read with (the options', else the one its byte order mark names, else UTF-8 when the bytes
 * are UTF-8 and text.detectUtf8WithoutBOM is set, else the platform's), written with its byte order mark again, and
 * its line separator.
 */
final class MergeText {
    /** Characters the charset cannot hold are written as its replacement. */
    private static final CodingErrorHandler REPLACE_ON_ERROR = new CodingErrorHandler() {
    };

    @NotNull
    private final CharsetConfiguredFactory encoding;
    @NotNull
    private final String lineSeparator;
    @NotNull
    private final List<String> lines;

    private MergeText(@NotNull CharsetConfiguredFactory encoding, @NotNull String lineSeparator, @NotNull List<String> lines) {
        this.encoding = encoding;
        this.lineSeparator = lineSeparator;
        this.lines = lines;
    }

    /** Reads the file as the file compare reads its files. */
    @NotNull
    static MergeText read(@NotNull Path path, @NotNull PathOptions options) throws IOException {
        final Charset charset = options.getCharset() != null ? options.getCharset() : Charset.defaultCharset();
        final CharsetConfiguredFactory encoding = new CharsetConfiguredFactory(in -> new InputStreamReader(in, charset),
                                                                               out -> new OutputStreamWriter(out, charset),
                                                                               REPLACE_ON_ERROR, options.getCharset() == null);
        final List<String> lines = withoutEmptyLast(TextFile.read(path, encoding).getLines());
        final String separator = options.getLineSeparator() != null ? options.getLineSeparator() : firstSeparator(lines);
        return new MergeText(encoding, separator, lines);
    }

    /** Writes the lines to the file in the charset it was read with. */
    void write(@NotNull Path path, @NotNull List<String> content) throws IOException {
        try (Writer writer = encoding.createWriter(Files.newOutputStream(path))) {
            for (String line : content) {
                writer.write(line);
            }
        }
    }

    @NotNull
    List<String> getLines() {
        return lines;
    }

    @NotNull
    String getLineSeparator() {
        return lineSeparator;
    }

    /** The text's lines, each with its line end; a last line without a line end is kept, an empty one is not. */
    @NotNull
    static List<String> split(@NotNull String text) {
        try {
            return withoutEmptyLast(new TextReader(new StringReader(text), null, null).readLines());
        }
        catch (IOException | TextReadException e) {
            // a string is read whole and decoded already
            throw new IllegalStateException(e);
        }
    }

    /** The offset in the lines' text of the column of the line. */
    static int offset(@NotNull List<String> lines, int line, int column) {
        int offset = column;
        for (int i = 0; i < line; i++) {
            offset += lines.get(i).length();
        }
        return offset;
    }

    /** The line end of the line ("" if it has none). */
    @NotNull
    static String lineEnd(@NotNull String line) {
        return line.substring(ComparisonSettings.stripLineSeparator(line).length());
    }

    @NotNull
    private static List<String> withoutEmptyLast(@NotNull List<?> read) {
        final List<String> lines = new ArrayList<>();
        for (Object line : read) {
            lines.add((String) line);
        }
        if (!lines.isEmpty() && lines.get(lines.size() - 1).isEmpty()) {
            lines.remove(lines.size() - 1);
        }
        return lines;
    }

    @NotNull
    private static String firstSeparator(@NotNull List<String> lines) {
        for (String line : lines) {
            final String end = lineEnd(line);
            if (!end.isEmpty()) {
                return end;
            }
        }
        return System.lineSeparator();
    }
}
