package nortania;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The lines of an open file, split after "\n", "\r\n" or a lone "\r"; each line keeps its line end. The lines are
 * read when the source is made.
 */
public final class FileLineSource implements LineSource {

    private final List<Line> lines = new ArrayList<>();

    public FileLineSource(@NotNull RandomAccessFile file) throws IOException {
        final long length = file.length();
        if (length > Integer.MAX_VALUE - 8) {
            throw new IOException("File too large: " + length + " bytes");
        }
        final byte[] data = new byte[(int) length];
        file.seek(0);
        file.readFully(data);

        final ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int i = 0; i < data.length; i++) {
            final byte b = data[i];
            line.write(b);
            final boolean end = b == '\n' || (b == '\r' && (i + 1 >= data.length || data[i + 1] != '\n'));
            if (end) {
                lines.add(new Line(line.toByteArray()));
                line.reset();
            }
        }
        if (line.size() > 0) {
            lines.add(new Line(line.toByteArray()));
        }
    }

    @Override
    public int getLineCount() {
        return lines.size();
    }

    /**
     * Returns the line's bytes as ISO-8859-1 text, so that equal text means equal bytes.
     */
    @Override
    public String getLine(int line) {
        return new String(lines.get(line).getBytes(), StandardCharsets.ISO_8859_1);
    }

    @NotNull
    public LineList getLines() {
        return new LineList(lines);
    }
}
