package nortania;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One file of a 3-way merge read as lines that keep their line ends, with what is needed to write it back as it was
 * read: its charset, its byte order mark and its line separator.
 */
final class MergeText {
    private static final byte[] UTF8_BOM = {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF};
    private static final byte[] UTF16LE_BOM = {(byte) 0xFF, (byte) 0xFE};
    private static final byte[] UTF16BE_BOM = {(byte) 0xFE, (byte) 0xFF};

    @NotNull
    private final Charset charset;
    @NotNull
    private final byte[] bom;
    @NotNull
    private final String lineSeparator;
    @NotNull
    private final List<String> lines;

    MergeText(@NotNull Charset charset, @NotNull byte[] bom, @NotNull String lineSeparator, @NotNull List<String> lines) {
        this.charset = charset;
        this.bom = bom;
        this.lineSeparator = lineSeparator;
        this.lines = lines;
    }

    /**
     * Reads the file: the charset of the options, else the one its byte order mark names, else UTF-8 when the bytes
     * are valid UTF-8, else the platform's.
     */
    @NotNull
    static MergeText read(@NotNull Path path, @NotNull PathOptions options) throws IOException {
        final byte[] bytes = Files.readAllBytes(path);
        byte[] bom = new byte[0];
        Charset charset = options.getCharset();
        if (startsWith(bytes, UTF8_BOM) && (charset == null || charset.equals(StandardCharsets.UTF_8))) {
            bom = UTF8_BOM;
            charset = StandardCharsets.UTF_8;
        }
        else if (startsWith(bytes, UTF16LE_BOM) && (charset == null || charset.equals(StandardCharsets.UTF_16LE))) {
            bom = UTF16LE_BOM;
            charset = StandardCharsets.UTF_16LE;
        }
        else if (startsWith(bytes, UTF16BE_BOM) && (charset == null || charset.equals(StandardCharsets.UTF_16BE))) {
            bom = UTF16BE_BOM;
            charset = StandardCharsets.UTF_16BE;
        }
        else if (charset == null) {
            charset = isUtf8(bytes) ? StandardCharsets.UTF_8 : Charset.defaultCharset();
        }
        final String text = new String(bytes, bom.length, bytes.length - bom.length, charset);
        final List<String> lines = split(text);
        final String separator = options.getLineSeparator() != null ? options.getLineSeparator() : firstSeparator(lines);
        return new MergeText(charset, bom, separator, lines);
    }

    /** Writes the lines to the file in this text's charset, with its byte order mark. */
    void write(@NotNull Path path, @NotNull List<String> content) throws IOException {
        final StringBuilder builder = new StringBuilder();
        for (String line : content) {
            builder.append(line);
        }
        final byte[] encoded = builder.toString().getBytes(charset);
        final byte[] bytes = new byte[bom.length + encoded.length];
        System.arraycopy(bom, 0, bytes, 0, bom.length);
        System.arraycopy(encoded, 0, bytes, bom.length, encoded.length);
        Files.write(path, bytes);
    }

    @NotNull
    List<String> getLines() {
        return lines;
    }

    @NotNull
    String getLineSeparator() {
        return lineSeparator;
    }

    @NotNull
    Charset getCharset() {
        return charset;
    }

    /** Splits the text after each line end ("\r\n", "\n" or "\r"); a last line without a line end is kept, an empty one is not. */
    @NotNull
    static List<String> split(@NotNull String text) {
        final List<String> lines = new ArrayList<>();
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);
            if (c == '\n' || c == '\r') {
                if (c == '\r' && i + 1 < text.length() && text.charAt(i + 1) == '\n') {
                    i++;
                }
                lines.add(text.substring(start, i + 1));
                start = i + 1;
            }
        }
        if (start < text.length()) {
            lines.add(text.substring(start));
        }
        return lines;
    }

    /** The line end of the line ("" if it has none). */
    @NotNull
    static String lineEnd(@NotNull String line) {
        return line.substring(ComparisonSettings.stripLineSeparator(line).length());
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

    private static boolean startsWith(@NotNull byte[] bytes, @NotNull byte[] prefix) {
        if (bytes.length < prefix.length) {
            return false;
        }
        for (int i = 0; i < prefix.length; i++) {
            if (bytes[i] != prefix[i]) {
                return false;
            }
        }
        return true;
    }

    private static boolean isUtf8(@NotNull byte[] bytes) {
        try {
            StandardCharsets.UTF_8.newDecoder()
                                  .onMalformedInput(CodingErrorAction.REPORT)
                                  .onUnmappableCharacter(CodingErrorAction.REPORT)
                                  .decode(ByteBuffer.wrap(bytes));
            return true;
        }
        catch (CharacterCodingException e) {
            return false;
        }
    }
}
