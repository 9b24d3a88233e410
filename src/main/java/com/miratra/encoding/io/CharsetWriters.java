package com.miratra.encoding.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

import nortania.Logger;

public final class CharsetWriters {

    private CharsetWriters() {
    }

    public static @NotNull Writer createWriter(@NotNull Charset charset, @NotNull CodingErrorAction errorAction,
                                               @NotNull OutputStream outputStream) throws UnsupportedEncodingException {
        if (!charset.canEncode()) {
            throw new UnsupportedEncodingException(charset.name());
        }
        return new OutputStreamWriter(outputStream, charset.newEncoder()
                .onMalformedInput(errorAction)
                .onUnmappableCharacter(errorAction));
    }

    /**
     * Writes the byte order mark of a UTF charset; other charsets have none.
     */
    public static void writeBom(@NotNull Charset charset, @NotNull OutputStream outputStream) throws IOException {
        if (charset.equals(StandardCharsets.UTF_8)) {
            outputStream.write(new byte[] {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF});
        } else if (charset.equals(StandardCharsets.UTF_16LE)) {
            outputStream.write(new byte[] {(byte) 0xFF, (byte) 0xFE});
        } else if (charset.equals(StandardCharsets.UTF_16BE)) {
            outputStream.write(new byte[] {(byte) 0xFE, (byte) 0xFF});
        }
    }

    /**
     * Copies the rest of the input stream to the output stream; closes neither.
     */
    public static void copy(@NotNull InputStream inputStream, @NotNull OutputStream outputStream) throws IOException {
        inputStream.transferTo(outputStream);
    }

    /**
     * @return the index of the extension's dot in a file name, or -1 if it has none (a leading dot is no extension)
     */
    public static int extensionStart(@NotNull String name) {
        int index = name.lastIndexOf('.');
        return index > 0 ? index : -1;
    }

    /**
     * @return whether both paths denote the same file; false if that cannot be told, e.g. a file does not exist
     */
    public static boolean isSameFile(@NotNull Path path1, @NotNull Path path2, @NotNull Logger log) {
        try {
            return Files.isSameFile(path1, path2);
        } catch (IOException e) {
            log.debug("Could not compare " + path1 + " with " + path2, e);
            return false;
        }
    }
}
