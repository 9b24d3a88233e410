package nortania;

import java.io.IOException;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

/**
 * Reads a byte source line by line from a position on and hands each line to {@link #onProgress}. A line ends
 * at LF, CR or CR LF (in code units of the encoding); the line's text is had with {@link #readLine()} during the
 * call.
 */
abstract class AbstractScanner {
    /** Longest line (in bytes) kept; the rest of a longer line is read past. */
    private static final int MAX_LINE = 0x100000;

    protected final ByteSource source;
    protected final TextEncoding encoding;

    private byte[] line = new byte[256];
    private int lineLength;

    protected AbstractScanner(@NotNull ByteSource source, @NotNull TextEncoding encoding) {
        this.source = source;
        this.encoding = encoding;
    }

    /**
     * Called for every line read.
     * @param pos the position of the line's first byte.
     * @param end the position after the line's end, i.e. of the next line.
     * @return whether to go on scanning.
     */
    protected abstract boolean onProgress(long pos, long end);

    /**
     * Returns the text of the line being handed to {@link #onProgress}, without its line end.
     */
    @NotNull
    protected final String readLine() {
        return encoding.decode(line, lineLength);
    }

    /**
     * Scans from the given line start to the end or until {@link #onProgress} stops.
     */
    public final long scan(long pos) {
        return scan(pos, false);
    }

    /**
     * Scans from the given position.
     * @param align whether the position may be inside a line: then the scan starts at a code unit bound and the
     * first (partial) line is handed on as well, for the caller to drop.
     * @return the length of the source if the end was reached (or the position where reading failed), else
     * -1 - the position where the scan stopped.
     */
    public final long scan(long pos, boolean align) {
        int unit = encoding.getUnitSize();
        if (align && unit > 1) pos -= pos % unit;
        byte[] u = new byte[unit];
        long reached = pos;
        try (ByteReader reader = source.openReader(pos)) {
            long lineStart = pos;
            lineLength = 0;
            boolean pendingCr = false;
            while (true) {
                int n = readUnit(reader, u);
                reached = reader.getPosition();
                if (n < unit) {
                    if (lineLength > 0 || pendingCr) {
                        long end = reader.getPosition();
                        if (!onProgress(lineStart, end)) return -1 - end;
                    }
                    return reader.getPosition();
                }
                int c = encoding.unitAt(u, 0);
                if (pendingCr) {
                    pendingCr = false;
                    if (c == '\n') {
                        long end = reader.getPosition();
                        if (!onProgress(lineStart, end)) return -1 - end;
                        lineStart = end;
                        lineLength = 0;
                        continue;
                    }
                    long end = reader.getPosition() - unit;
                    if (!onProgress(lineStart, end)) return -1 - end;
                    lineStart = end;
                    lineLength = 0;
                }
                if (c == '\n') {
                    long end = reader.getPosition();
                    if (!onProgress(lineStart, end)) return -1 - end;
                    lineStart = end;
                    lineLength = 0;
                } else if (c == '\r') {
                    pendingCr = true;
                } else {
                    append(u, unit);
                }
            }
        } catch (IOException e) {
            // what cannot be read counts as the end of the source
            return reached;
        }
    }

    private static int readUnit(ByteReader reader, byte[] u) throws IOException {
        for (int i = 0; i < u.length; i++) {
            int b = reader.read();
            if (b < 0) return i;
            u[i] = (byte) b;
        }
        return u.length;
    }

    private void append(byte[] u, int count) {
        if (lineLength + count > MAX_LINE) return;
        if (lineLength + count > line.length) line = Arrays.copyOf(line, Math.min(MAX_LINE, line.length * 2));
        System.arraycopy(u, 0, line, lineLength, count);
        lineLength += count;
    }
}
