/*
 * Adapts a WritableByteChannel to the OutputStream API by staging each write in a fixed heap
 * ByteBuffer and pushing it to the channel chunk by chunk until every byte has been accepted.
 */
package com.miratra.encoding.io;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;

import org.jetbrains.annotations.NotNull;

import nortania.Assertions;
import nortania.StartupDelay;

public class ChannelOutputStream extends OutputStream {

    private final ByteBuffer buffer;
    private final WritableByteChannel channel;
    /**
     * Reused by every write(int) call instead of allocating a new one-byte array each time.
     */
    private final byte[] singleByte = new byte[1];

    public ChannelOutputStream(@NotNull WritableByteChannel channel) {
        // An 8 KiB staging buffer; larger writes are split into chunks of this size.
        this(channel, 8 * 1024);
    }

    private ChannelOutputStream(@NotNull WritableByteChannel channel, int bufferSize) {
        super();
        Assertions.assertTrue(bufferSize > 0);
        this.channel = channel;
        this.buffer = ByteBuffer.allocate(bufferSize);
    }

    @Override
    public void write(int b) throws IOException {
        singleByte[0] = (byte) b;
        write(singleByte);
    }

    @Override
    public void write(@NotNull byte[] buffer, int offset, int length) throws IOException {
        while (length > 0) {
            int doWrite = Math.min(length, this.buffer.capacity());
            this.buffer.put(buffer, offset, doWrite);

            length -= doWrite;
            offset += doWrite;
            // flip switches the ByteBuffer from filling to draining, limited to the bytes just
            // put.
            this.buffer.flip();

            if (this.buffer.hasRemaining()) {
                // A channel may accept only part of the chunk, or none in non-blocking mode, so
                // this retries with a short pause until the chunk is drained; nothing stays
                // buffered between calls.
                while (true) {
                    channel.write(this.buffer);
                    if (!this.buffer.hasRemaining()) {
                        break;
                    }
                    StartupDelay.sleepMillis(5L);
                }
            }
            // clear resets position and limit for the next chunk; the old bytes are simply
            // overwritten.
            this.buffer.clear();
        }
    }

    @Override
    public void close() {
        // does not close the channel
    }
}
