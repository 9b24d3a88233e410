/*
 * Accumulates single bytes in a growable array and decodes the collected bytes with a
 * caller-supplied CharsetDecoder; reset empties it and returns to a 16-byte array.
 */
package nortania;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetDecoder;

final class ByteCollector {
	private byte[] buffer;
	private int length;

	public ByteCollector() {
		reset();
	}

	public void write(final byte value) {
		if (length == buffer.length) {
			// Capacity doubles when full (16, 32, 64, ...), so n writes copy O(n) bytes in total.
			final byte[] arr = new byte[buffer.length * 2];
			System.arraycopy(buffer, 0, arr, 0, buffer.length);
			buffer = arr;
		}
		buffer[length++] = value;
	}

	public void reset() {
		buffer = new byte[16];
		length = 0;
	}

	public String decode(final CharsetDecoder decoder) throws CharacterCodingException {
		return decoder.decode(ByteBuffer.wrap(buffer, 0, length)).toString();
	}
}
