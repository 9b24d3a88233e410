/*
 * Wraps a stream so that the bytes each read call returns are also written to the record, in the
 * order they were read.
 */
package com.miratra.encoding.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Passes on what is read and keeps a copy of it in the record.
 */
class RecordingInputStream extends FilterInputStream {

    private final OutputStream record;

    RecordingInputStream(InputStream in, OutputStream record) {
        super(in);
        this.record = record;
    }

    @Override
    public int read() throws IOException {
        int b = super.read();
        // At end of stream read gives -1, which writes nothing to the record.
        if (b >= 0) {
            record.write(b);
        }
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int n = super.read(b, off, len);
        // n is -1 at end of stream and 0 when len is 0; only the n bytes placed from off on are
        // recorded.
        if (n > 0) {
            record.write(b, off, n);
        }
        return n;
    }
}
