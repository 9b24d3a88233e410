package nortania;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A line scanner whose lines are handed to {@link #onChunk}; also finds the text encoding of a source.
 */
abstract class FileScanner extends AbstractScanner {

    protected FileScanner(@NotNull ByteSource source, @NotNull TextEncoding encoding) {
        super(source, encoding);
    }

    /**
     * Returns the encoding of the source and the position of its first line, or null if the source is binary.
     */
    @Nullable
    static Pair detectEncoding(@NotNull ByteSource source) {
        return TextEncoding.detect(source);
    }

    protected abstract boolean onChunk(long pos, long newPos);

    @Override
    protected final boolean onProgress(long pos, long end) {
        return onChunk(pos, end);
    }

    @NotNull
    protected final String getLine() {
        return readLine();
    }
}
