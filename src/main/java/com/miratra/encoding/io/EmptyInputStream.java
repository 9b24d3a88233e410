/*
 * Input stream that is always at end of stream; instance is a shared ready-made one.
 */
package com.miratra.encoding.io;

import java.io.InputStream;

public class EmptyInputStream extends InputStream {

    public static final EmptyInputStream instance = new EmptyInputStream();

    @Override
    public int read() {
        return -1;
    }
}
