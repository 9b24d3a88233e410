/*
 * Turns a byte source into hex-dump lines and pages through them. scrollPosition holds the byte
 * offset of the top line. Each move goes through show, which rounds the offset down to a multiple
 * of 16 and clamps it to lastTop. It then stores the offset if no view is attached, or passes it
 * to scrollTo. start must run first, because it reads contentLength. render formats the bytes from
 * scrollPosition onward.
 */
package nortania;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The viewer's hex view: 16 bytes a line, as offset, hex bytes and the printable characters. Used for binary files
 * and when "View Hex" is on.
 */
final class ViewerInput extends AbstractPager {
    private static final int BYTES_PER_LINE = 16;
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private final ByteSource source;

    /**
     * @param worker the viewer's background runner; the hex view reads only one page at a time, on the UI thread.
     */
    ViewerInput(@NotNull ByteSource source, @NotNull ProcessSettings worker) {
        this.source = source;
    }

    @Override
    public void start(ScrollState scroll, TextViewer view, long line, Runnable onUpdate) {
        super.start(scroll, view, line, onUpdate);
        contentLength = source.getLength();
        // The start line is taken as a byte offset and aligned the same way show does it: 37
        // becomes 32, and a negative value ends up at 0.
        scrollPosition = Math.max(0L, Math.min(line - line % BYTES_PER_LINE, lastTop()));
    }

    @Override
    public long getPosition() {
        return scrollPosition;
    }

    @Override
    public void moveTo(double width, double height) {
        super.moveTo(width, height);
        scrollMax = (long) scale * BYTES_PER_LINE;
        show(scrollPosition);
    }

    @Override
    public void setWidth(int lines) {
        show(scrollPosition + (long) lines * BYTES_PER_LINE);
    }

    @Override
    public void setHeight(int pages) {
        setWidth(pages * scale);
    }

    @Override
    public void pause() {
        show(0L);
    }

    @Override
    public void resume() {
        show(lastTop());
    }

    @Override
    public void setSize(int value, int max) {
        // Maps a scrollbar value to a proportional offset. For 1000 bytes, value 50 of 100 gives
        // 500, which is shown from 496. A max of 0 or less goes to the top.
        show(max <= 0 ? 0L : contentLength * value / max);
    }

    @Override
    protected void render() {
        TextViewer current = view;
        if (current == null) return;
        // Reads scale+1 lines of bytes but never past the end: with 100 bytes and the top at
        // offset 96, count is 4.
        int count = (int) Math.max(0L, Math.min((long) (scale + 1) * BYTES_PER_LINE, contentLength - scrollPosition));
        byte[] bytes = new byte[count];
        int read = 0;
        if (count > 0) {
            try {
                // A short read yields fewer lines, and an IOException yields an empty page.
                read = Math.max(0, source.readAt(scrollPosition, bytes));
            } catch (IOException e) {
                read = 0;
            }
        }
        List lines = new ArrayList();
        for (int off = 0; off < read; off += BYTES_PER_LINE) {
            lines.add(new LineSpec(format(scrollPosition + off, bytes, off, Math.min(BYTES_PER_LINE, read - off)),
                    Collections.emptyList()));
        }
        current.setLines(lines);
    }

    private void show(long position) {
        long top = Math.max(0L, Math.min(position - position % BYTES_PER_LINE, lastTop()));
        if (view == null) {
            scrollPosition = top;
            return;
        }
        scrollTo(top, 0L);
    }

    private long lastTop() {
        // lineCount rounds up, so 100 bytes make 7 lines. With scale 4 the last top offset is 48,
        // and content shorter than a page gives 0.
        long lineCount = (contentLength + BYTES_PER_LINE - 1) / BYTES_PER_LINE;
        return Math.max(0L, (lineCount - Math.max(1, scale)) * BYTES_PER_LINE);
    }

    @NotNull
    static String format(long offset, byte[] bytes, int from, int count) {
        // Builds an 8-digit uppercase offset and two spaces, then 16 three-character byte fields
        // with an extra space after the eighth. Missing bytes of a short line are blanks, so the
        // character column after the next space stays aligned. Only 0x20 to 0x7E print as
        // themselves; other bytes print as '.'.
        StringBuilder line = new StringBuilder(80);
        String address = Long.toHexString(offset).toUpperCase();
        for (int i = address.length(); i < 8; i++) line.append('0');
        line.append(address).append("  ");
        for (int i = 0; i < BYTES_PER_LINE; i++) {
            if (i < count) {
                int b = bytes[from + i] & 0xff;
                line.append(HEX[b >> 4]).append(HEX[b & 0xf]).append(' ');
            } else {
                line.append("   ");
            }
            if (i == 7) line.append(' ');
        }
        line.append(' ');
        for (int i = 0; i < count; i++) {
            int b = bytes[from + i] & 0xff;
            line.append(b >= 0x20 && b < 0x7f ? (char) b : '.');
        }
        return line.toString();
    }
}
