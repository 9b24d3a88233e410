/*
 * Buffered ByteReader over a SeekableByteChannel that starts at a given offset. It refills a
 * 65536-byte buffer when drained and counts each returned byte in position. read returns -1 at end
 * of data; after close it throws IOException.
 */
package nortania;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SeekableByteChannel;

final class ChannelReader implements ByteReader {
	private final SeekableByteChannel channel;
	private byte[] buffer;
	private long position;
	private int bufferPos;
	private int bufferLimit;

	ChannelReader(final SeekableByteChannel channel, final long position) throws IOException {
		this.buffer = new byte[0x10000];
		this.channel = channel;
		this.position = position;
		channel.position(position);
	}

	@Override
	public long getPosition() {
		return position;
	}

	@Override
	public int read() throws IOException {
		if (buffer == null) throw new IOException();
		if (bufferPos == bufferLimit) {
			// A negative read result is treated as zero bytes, so the end check below returns -1.
			bufferLimit = Math.max(0, channel.read(ByteBuffer.wrap(buffer)));
			bufferPos = 0;
			if (bufferPos == bufferLimit) return -1;
		}
		position++;
		return buffer[bufferPos++] & 0xff;
	}

	@Override
	public void close() throws IOException {
		buffer = null;
		channel.close();
	}
}
