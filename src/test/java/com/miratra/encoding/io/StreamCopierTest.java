/*
 * Checks that both stream copiers write every byte of the input and that the buffered one closes
 * its output. It also checks that cancelling during a read leaves only the blocks already copied.
 */
package com.miratra.encoding.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import org.junit.jupiter.api.Test;

class StreamCopierTest {

    /**
     * 300 KiB of random bytes from a fixed seed, so the data is the same on each run and spans
     * several 64 KiB blocks.
     */
    private static final byte[] DATA = new byte[300 * 1024];

    static {
        new Random(1).nextBytes(DATA);
    }

    @Test
    void copiesAStreamWholeAndClosesTheOutput() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new DefaultCancellableStreamCopier(out).copy(new ByteArrayInputStream(DATA));
        assertArrayEquals(DATA, out.toByteArray());

        // An array, so the anonymous subclass can set the flag.
        boolean[] closed = {false};
        ByteArrayOutputStream buffered = new ByteArrayOutputStream() {
            @Override
            public void close() {
                closed[0] = true;
            }
        };
        new BufferedStreamCopier(buffered, 1000).copy(new ByteArrayInputStream(DATA));
        assertArrayEquals(DATA, buffered.toByteArray());
        assertTrue(closed[0]);
    }

    @Test
    void aCancelledCopyStopsAfterTheBlockInWork() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DefaultCancellableStreamCopier copier = new DefaultCancellableStreamCopier(out);
        int[] reads = {0};
        InputStream cancelling = new FilterInputStream(new ByteArrayInputStream(DATA)) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                if (++reads[0] == 3) {
                    copier.cancel();
                }
                return super.read(b, off, len);
            }
        };
        copier.copy(cancelling);
        // ByteArrayInputStream fills each 64 KiB request, so reads one and two copy 65536 bytes
        // each. cancel comes inside the third read, and only the 131072 bytes from before it reach
        // the output.
        assertEquals(2 * 64 * 1024, out.size());
    }
}
