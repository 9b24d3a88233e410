/*
 * Output stream that discards every byte, reachable only through the shared nullStream instance
 * since the constructor is private.
 */
package com.miratra.encoding.io;

import java.io.OutputStream;

public final class NullOutputStream extends OutputStream {

    public static final OutputStream nullStream = new NullOutputStream();

    private NullOutputStream() {
    }

    @Override
    public void write(int b) {
    }

    @Override
    public void write(byte[] b) {
    }

    @Override
    public void write(byte[] b, int off, int len) {
    }
}
