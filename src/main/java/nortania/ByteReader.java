/*
 * Sequential byte reader that reports its offset and can be closed.
 */
package nortania;

import java.io.Closeable;
import java.io.IOException;

public interface ByteReader extends Closeable {
	long getPosition();

	int read() throws IOException;
}
