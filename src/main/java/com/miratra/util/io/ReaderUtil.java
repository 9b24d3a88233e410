/*
 * Wraps a reader so that both read methods first ask the supplier whether to stop; the check runs
 * at each call and cannot interrupt a read that is already blocked.
 */
package com.miratra.util.io;

import java.io.FilterReader;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.Reader;
import java.util.function.BooleanSupplier;

public final class ReaderUtil {

    private ReaderUtil() {
    }

    /**
     * @return a reader that fails with an {@link InterruptedIOException} once {@code cancelled} says so
     */
    public static Reader cancelable(Reader reader, BooleanSupplier cancelled) {
        return new FilterReader(reader) {
            @Override
            public int read() throws IOException {
                check();
                return super.read();
            }

            @Override
            public int read(char[] buffer, int offset, int length) throws IOException {
                check();
                return super.read(buffer, offset, length);
            }

            private void check() throws InterruptedIOException {
                // Once the supplier returns true, every later read throws, so a caller that loops
                // until end of stream ends with the exception.
                if (cancelled.getAsBoolean()) {
                    throw new InterruptedIOException("Cancelled");
                }
            }
        };
    }
}
