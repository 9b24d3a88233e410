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

    /**
     * Joins the pieces of a command to one line for the log and for messages; a piece with blanks is put in quotes.
     */
    public static @NotNull String join(@NotNull java.util.List<?> pieces) {
        StringBuilder line = new StringBuilder();
        for (Object piece : pieces) {
            String text = String.valueOf(piece);
            if (line.length() > 0) {
                line.append(' ');
            }
            if (text.isEmpty() || text.indexOf(' ') >= 0 || text.indexOf('\t') >= 0) {
                line.append('"').append(text).append('"');
            } else {
                line.append(text);
            }
        }
        return line.toString();
    }

    /**
     * @return whether {@code ancestor} is {@code path} itself or one of the directories it is in; false if either
     * is null
     */
    public static boolean isAncestorOf(@org.jetbrains.annotations.Nullable Path path,
                                       @org.jetbrains.annotations.Nullable Path ancestor) {
        return path != null && ancestor != null && path.startsWith(ancestor);
    }

    /**
     * @return whether both paths are on the same file store (for a path that does not exist yet: its nearest
     * existing parent), so that a file can be moved or hard-linked from one to the other; false if that cannot be
     * told
     */
    public static boolean isSameFileSystem(@NotNull Path path1, @NotNull Path path2) {
        try {
            return Files.getFileStore(existingAncestor(path1)).equals(Files.getFileStore(existingAncestor(path2)));
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * @return the entries of the directory, in no particular order; empty if it cannot be read
     */
    public static @NotNull java.util.List<Path> listDirectory(@NotNull Path directory) {
        java.util.List<Path> entries = new java.util.ArrayList<>();
        try (java.nio.file.DirectoryStream<Path> stream = Files.newDirectoryStream(directory)) {
            for (Path entry : stream) {
                entries.add(entry);
            }
        } catch (IOException | java.nio.file.DirectoryIteratorException e) {
            return entries;
        }
        return entries;
    }

    private static @NotNull Path existingAncestor(@NotNull Path path) {
        Path existing = path.toAbsolutePath();
        while (!Files.exists(existing) && existing.getParent() != null) {
            existing = existing.getParent();
        }
        return existing;
    }

    /**
     * @return the SHA-1 hash of the stream's bytes
     */
    public static byte @NotNull [] computeShaHash(@NotNull com.miratra.util.io.StreamSource source)
            throws java.security.NoSuchAlgorithmException, IOException {
        java.security.MessageDigest digest = java.security.MessageDigest.getInstance("SHA-1");
        source.readWith(stream -> {
            byte[] buffer = new byte[65536];
            for (int read = stream.read(buffer); read >= 0; read = stream.read(buffer)) {
                digest.update(buffer, 0, read);
            }
            return null;
        });
        return digest.digest();
    }

    /**
     * Closes the stream or file; an error in closing is ignored, as nothing that was read or written depends on it.
     */
    public static void closeQuietly(@org.jetbrains.annotations.Nullable java.io.Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * @return the SHA-1 hash of the bytes the supplier's stream gives; the stream is closed afterwards
     */
    public static byte @NotNull [] encode(@NotNull InputStreamSupplier supplier)
            throws java.security.NoSuchAlgorithmException, IOException {
        try (InputStream stream = supplier.openStream()) {
            return computeShaHash(consumer -> consumer.consume(stream));
        }
    }

    /**
     * Reads the stream to its end, dropping what it gives, and closes it: for a request whose answer is not needed.
     */
    public static void consume(@NotNull InputStream stream) throws IOException {
        try (InputStream in = stream) {
            in.transferTo(OutputStream.nullOutputStream());
        }
    }

    /**
     * Reads the stream to its end, dropping what it gives.
     *
     * @return the number of bytes read, or -1 if the stream could not be read to its end
     */
    public static long readSize(@NotNull InputStream stream) {
        try {
            return stream.transferTo(OutputStream.nullOutputStream());
        } catch (IOException e) {
            return -1L;
        }
    }
}
