package nortania;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the bytes of a stream from a position on, for files that have no channel.
 */
final class StreamReader implements ByteReader {
	private final InputStream stream;
	private long position;

	StreamReader(final InputStream stream, final long position) throws IOException {
		this.stream = new BufferedInputStream(stream, 0x10000);
		this.position = position;
		if (stream.skip(position) != position) throw new EOFException();
	}

	@Override
	public long getPosition() {
		return position;
	}

	@Override
	public int read() throws IOException {
		final int b = stream.read();
		if (b >= 0) position++;
		return b;
	}

	@Override
	public void close() throws IOException {
		stream.close();
	}
}
