package nortania;

/**
 * How many bytes of a file are read at most.
 */
public final class ByteLimit {

    private final long maxBytes;

    public ByteLimit(long maxBytes) {
        if (maxBytes < 0) {
            throw new IllegalArgumentException("negative limit: " + maxBytes);
        }
        this.maxBytes = maxBytes;
    }

    public long getMaxBytes() {
        return maxBytes;
    }

    public boolean isExceeded(long bytes) {
        return bytes > maxBytes;
    }
}
