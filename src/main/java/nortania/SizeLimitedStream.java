/*
 * Wraps a StreamSource so that every stream it opens reaches the consumer inside a
 * SizeLimitedInputStream with the fixed byte limit. BinaryFileInfo uses it when maxSize is
 * nonzero.
 */
package nortania;

import java.io.IOException;

import com.miratra.util.io.SizeLimitedInputStream;
import com.miratra.util.io.StreamConsumer;
import com.miratra.util.io.StreamSource;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class SizeLimitedStream implements StreamSource {
	final StreamSource delegate;
	final int limit;

	SizeLimitedStream(StreamSource delegate, int limit) {
		this.delegate = delegate;
		this.limit = limit;
	}

	@Override
	@Nullable
	public Object readWith(@NotNull final StreamConsumer consumer) throws IOException {
		final StreamSource stream = delegate;
		final int maxSize = limit;
		return stream.readWith(s -> consumer.consume(new SizeLimitedInputStream(s, maxSize)));
	}
}
