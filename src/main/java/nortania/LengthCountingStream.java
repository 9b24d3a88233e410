/*
 * Wraps a StreamSource so that each read passes through a new CountingInputStream. getStreamLength
 * reports the bytes consumed by the most recent read, or -1 before any read. The count is what the
 * consumer read, not necessarily the full size.
 */
package nortania;

import java.io.IOException;

import com.miratra.encoding.io.CountingInputStream;
import com.miratra.util.io.StreamConsumer;
import com.miratra.util.io.StreamSource;

import org.jetbrains.annotations.NotNull;

final class LengthCountingStream implements StreamSource {
	private final StreamSource delegate;
	private CountingInputStream counter;

	LengthCountingStream(@NotNull final StreamSource delegate) {
		this.delegate = delegate;
	}

	@Override
	public Object readWith(@NotNull final StreamConsumer consumer) throws IOException {
		return delegate.readWith(stream -> {
			counter = new CountingInputStream(stream);
			return consumer.consume(counter);
		});
	}

	protected long getStreamLength() {
		return counter != null ? counter.getBytesRead() : -1L;
	}
}
