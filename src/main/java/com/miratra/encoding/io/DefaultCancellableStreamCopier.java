/*
 * Copies an input stream to an output in 64 KiB chunks and lets cancel stop the copy. copy and
 * cancel share the cancelled and copying flags under this object's monitor.
 */
package com.miratra.encoding.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;

import nortania.StartupDelay;

public class DefaultCancellableStreamCopier implements CancellableStreamCopier {

    private final OutputStream output;
    private boolean cancelled;
    private boolean copying;

    public DefaultCancellableStreamCopier(@NotNull OutputStream output) {
        this.output = output;
    }

    @Override
    public void copy(InputStream inputStream) throws IOException {
        final int size = 64 * 1024;
        final byte[] buffer = new byte[size];

        // The read happens outside the lock, so a cancel during a blocking read takes effect when
        // the read returns, before that chunk is written.
        for (int len = inputStream.read(buffer, 0, size); len != -1; len = inputStream.read(buffer, 0, size)) {
            synchronized (this) {
                if (cancelled) {
                    // Cancellation ends copy normally, without an exception, and leaves the output
                    // open.
                    return;
                }
                copying = true;
            }

            try {
                output.write(buffer, 0, len);
                output.flush();
            } finally {
                synchronized (this) {
                    copying = false;
                }
            }
        }
    }

    @Override
    public void cancel() {
        synchronized (this) {
            cancelled = true;
        }

        /* Wait until a running write has finished. */
        do {

            // Once this loop exits, no new write can start, because copy checks cancelled under
            // the same lock before it sets copying.
            synchronized (this) {
                if (!copying) {
                    break;
                }
            }

            StartupDelay.sleepSeconds(.1);
        } while (true);
    }
}
