/*
 * Abstract byte source of known length that can be opened either as a seekable channel or as a
 * stream. openReader and readAt both try the channel first and fall back to the stream when
 * openChannel returns null. Each call opens its own channel or stream.
 */
package nortania;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.SeekableByteChannel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ByteSource {
	//#############################
	//## Accessing data
	//#############################

	public abstract long getLength();

	protected abstract InputStream openStream() throws IOException;

	@Nullable
	protected abstract SeekableByteChannel openChannel() throws IOException;

	protected ByteSource() {
	}

	@NotNull
	public ByteReader openReader(final long position) throws IOException {
		// A null channel means the source cannot seek, so the stream is opened and skipped
		// instead.
		final SeekableByteChannel channel = openChannel();
		if (channel != null) {
			return new ChannelReader(channel, position);
		}
		return new StreamReader(openStream(), position);
	}

	/**
	 * Returns the number of bytes read. The channel path makes a single read, which can return
	 * fewer bytes than the buffer holds.
	 */
	public int readAt(final long position, final byte[] buffer) throws IOException {
		final SeekableByteChannel channel = openChannel();
		if (channel != null) {
			try {
				channel.position(position);
				return channel.read(ByteBuffer.wrap(buffer));
			} finally {
				// The channel is opened per call and always closed afterwards, even when position
				// or read throws.
				channel.close();
			}
		}
		try (final InputStream stream = openStream()) {
			skipTo(position, stream);
			int total = 0;
			int pos = 0;
			while (true) {
				final int count = stream.read(buffer, pos, buffer.length - pos);
				// A count of zero or less ends the loop, so a short stream yields a partial total.
				if (count <= 0) break;
				pos += count;
				total += count;
				if (total == buffer.length) break;
			}
			return total;
		}
	}

	//#############################
	//## Utilities
	//#############################

	private static void skipTo(final long position, final InputStream stream) throws IOException {
		// A single skip call must cover the whole distance, otherwise EOFException is thrown.
		if (stream.skip(position) != position) throw new EOFException();
	}
}
