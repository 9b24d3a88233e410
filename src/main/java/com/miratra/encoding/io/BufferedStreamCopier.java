/*
 * Copies an input stream to a fixed output in chunks of bufferSize bytes, flushing after each
 * chunk and closing the output once the input reports end of stream.
 */
package com.miratra.encoding.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;

final class BufferedStreamCopier implements StreamCopier {

    private final OutputStream output;
    private final int bufferSize;

    public BufferedStreamCopier(@NotNull OutputStream output, int bufferSize) {
        this.output = output;
        this.bufferSize = bufferSize;
    }

    @Override
    public void copy(InputStream inputStream) throws IOException {
        byte buffer[] = new byte[bufferSize];
        for (int known = inputStream.read(buffer, 0, buffer.length); known != -1; known = inputStream.read(buffer, 0, buffer.length)) {
            output.write(buffer, 0, known);
            output.flush();
        }
        // Only the output is closed here; closing the input stream is left to the caller.
        output.close();
    }
}
