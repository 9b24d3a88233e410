package nortania;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Decides the state of a file pair of a directory compare: which sides have the file, whether the contents are
 * equal (sizes, then the bytes, up to the byte limit) and whether the file is text or binary (a NUL byte among the
 * first bytes).
 */
public final class FileAnalyzer {

    private static final int SNIFF_BYTES = 8192;
    private static final int BUFFER_SIZE = 64 * 1024;

    private final ByteLimit limit;

    public FileAnalyzer(@NotNull ByteLimit limit) {
        this.limit = limit;
    }

    /**
     * Returns the state of the pair; {@code left} and {@code right} are where the file is or would be.
     */
    @NotNull
    public FileStatus getStatus(@NotNull Path left, @NotNull Path right) throws IOException {
        final boolean hasLeft = Files.isRegularFile(left);
        final boolean hasRight = Files.isRegularFile(right);
        if (!hasLeft) {
            return hasRight ? FileStatus.RIGHT_ONLY : FileStatus.UNKNOWN;
        }
        if (!hasRight) {
            return FileStatus.LEFT_ONLY;
        }
        if (Files.size(left) != Files.size(right)) {
            return FileStatus.MODIFIED;
        }
        return contentsEqual(left, right) ? FileStatus.UNCHANGED : FileStatus.MODIFIED;
    }

    /**
     * Returns BINARY if one of the existing files has a NUL byte among its first bytes, else TEXT.
     */
    @NotNull
    public ContentKind getContentKind(@NotNull Path left, @NotNull Path right) throws IOException {
        if (isBinary(left) || isBinary(right)) {
            return ContentKind.BINARY;
        }
        return ContentKind.TEXT;
    }

    private static boolean isBinary(Path path) throws IOException {
        if (!Files.isRegularFile(path)) {
            return false;
        }
        final byte[] buffer = new byte[SNIFF_BYTES];
        try (InputStream in = Files.newInputStream(path)) {
            final int count = in.readNBytes(buffer, 0, buffer.length);
            for (int i = 0; i < count; i++) {
                if (buffer[i] == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean contentsEqual(Path left, Path right) throws IOException {
        final byte[] leftBuffer = new byte[BUFFER_SIZE];
        final byte[] rightBuffer = new byte[BUFFER_SIZE];
        long read = 0;
        try (InputStream leftIn = Files.newInputStream(left); InputStream rightIn = Files.newInputStream(right)) {
            while (!limit.isExceeded(read)) {
                final int leftCount = leftIn.readNBytes(leftBuffer, 0, BUFFER_SIZE);
                final int rightCount = rightIn.readNBytes(rightBuffer, 0, BUFFER_SIZE);
                if (leftCount != rightCount) {
                    return false;
                }
                if (leftCount == 0) {
                    return true;
                }
                for (int i = 0; i < leftCount; i++) {
                    if (leftBuffer[i] != rightBuffer[i]) {
                        return false;
                    }
                }
                read += leftCount;
            }
        }
        // Equal as far as the limit allows to read.
        return true;
    }
}
