/*
 * Passes reads and skips through to the wrapped stream while keeping a running total of bytes
 * consumed, available through getBytesRead.
 */
package com.miratra.encoding.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class CountingInputStream extends FilterInputStream {

    private long bytesRead;

    public CountingInputStream(InputStream in) {
        super(in);
    }

    @Override
    public int read() throws IOException {
        final int b = super.read();
        if (b != -1) {
            bytesRead++;
        }
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        // FilterInputStream.read(byte[]) delegates to this method, so array reads are counted once
        // here; the -1 at end of stream is not added.
        final int bytes = super.read(b, off, len);
        if (bytes != -1) {
            bytesRead += bytes;
        }
        return bytes;
    }

    @Override
    public long skip(long n) throws IOException {
        // Adds the number actually skipped, which may be less than n.
        final long bytes = super.skip(n);
        bytesRead += bytes;
        return bytes;
    }

    public long getBytesRead() {
        return bytesRead;
    }
}
