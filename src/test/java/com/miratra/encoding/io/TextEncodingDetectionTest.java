/*
 * Reads files through TextFile with a CharsetConfiguredFactory set to ISO-8859-1. It checks which
 * charset the factory detects, how the text splits into lines, and that the factory's writer then
 * uses the detected charset and its byte order mark. Detection can be turned off per factory or by
 * system properties, which are cleared after each test.
 */
package com.miratra.encoding.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.miratra.util.io.TextEncoding;
import nortania.TextFile;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TextEncodingDetectionTest {

    /**
     * ü and ß make UTF-8 and ISO-8859-1 decode these bytes differently, which shows the tests
     * which charset was used.
     */
    private static final byte[] UTF8_TEXT = "Grüße\r\nzwei\r\n".getBytes(StandardCharsets.UTF_8);

    @TempDir
    Path dir;

    private static CharsetConfiguredFactory factory(boolean detectCharset) {
        return new CharsetConfiguredFactory(in -> new InputStreamReader(in, StandardCharsets.ISO_8859_1),
                out -> new OutputStreamWriter(out, StandardCharsets.ISO_8859_1), null, detectCharset);
    }

    private TextFile read(byte[] content, CharsetConfiguredFactory factory) throws Exception {
        Path file = Files.write(dir.resolve("text.txt"), content);
        return TextFile.read(file, factory);
    }

    private static byte[] write(CharsetConfiguredFactory factory, String text) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (Writer writer = factory.createWriter(out)) {
            writer.write(text);
        }
        return out.toByteArray();
    }

    @AfterEach
    void clearPreferences() {
        // System properties belong to the whole JVM, so they are cleared to keep them from
        // reaching other tests.
        System.clearProperty("text.detectUtf8WithoutBOM");
        System.clearProperty("text.detectUtf8WithoutBOM.maxChars");
    }

    @Test
    void readsUtf8WithoutBomAndWritesItBackTheSameWay() throws Exception {
        CharsetConfiguredFactory factory = factory(true);
        TextFile text = read(UTF8_TEXT, factory);
        // Each line keeps its line end, and the text after the final CRLF is an empty last line.
        assertEquals(List.of("Grüße\r\n", "zwei\r\n", ""), text.getLines());
        assertEquals(TextEncoding.CRLF, text.getEncoding());
        assertEquals(StandardCharsets.UTF_8, factory.getDetectedCharset());
        assertArrayEquals("ä".getBytes(StandardCharsets.UTF_8), write(factory, "ä"));
    }

    @Test
    void aByteOrderMarkDecidesTheCharsetAndIsWrittenAgain() throws Exception {
        CharsetConfiguredFactory factory = factory(true);
        // FF FE is the UTF-16LE byte order mark; it does not appear in the lines.
        TextFile text = read(new byte[] {(byte) 0xFF, (byte) 0xFE, 'a', 0, '\n', 0, 'b', 0}, factory);
        assertEquals(List.of("a\n", "b"), text.getLines());
        assertEquals(StandardCharsets.UTF_16LE, factory.getDetectedCharset());
        // The writer puts the mark back before c.
        assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xFE, 'c', 0}, write(factory, "c"));
    }

    @Test
    void fallsBackToTheConfiguredCharset() throws Exception {
        // detection off for the factory
        assertEquals("GrÃ¼Ã\u009Fe\r\n", read(UTF8_TEXT, factory(false)).getLines().get(0));
        // not valid UTF-8
        CharsetConfiguredFactory factory = factory(true);
        // In ISO-8859-1, ü and ß are single bytes that are not valid UTF-8, so detection gives up;
        // with no line end the text is one line.
        assertEquals(List.of("Grüße"), read("Grüße".getBytes(StandardCharsets.ISO_8859_1), factory).getLines());
        assertNull(factory.getDetectedCharset());
        // With nothing detected, the writer uses ISO-8859-1, where ä is the single byte 0xE4.
        assertArrayEquals(new byte[] {(byte) 0xE4}, write(factory, "ä"));
        // the first non-ASCII character lies beyond the characters examined
        System.setProperty("text.detectUtf8WithoutBOM.maxChars", "2");
        assertEquals("GrÃ¼Ã\u009Fe\r\n", read(UTF8_TEXT, factory(true)).getLines().get(0));
        // the preference turns detection off
        System.clearProperty("text.detectUtf8WithoutBOM.maxChars");
        System.setProperty("text.detectUtf8WithoutBOM", "false");
        assertEquals("GrÃ¼Ã\u009Fe\r\n", read(UTF8_TEXT, factory(true)).getLines().get(0));
    }
}
