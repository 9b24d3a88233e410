/*
 * Adapts a CopyStrategy to the ByteSource API by forwarding length, stream and channel requests to
 * it unchanged, so the viewer reads the file's bytes through one source.
 */
package nortania;

import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.SeekableByteChannel;

import org.jetbrains.annotations.NotNull;

class FileByteSource extends ByteSource {
  final @NotNull CopyStrategy file;

  FileByteSource(@NotNull CopyStrategy file) {
    this.file = file;
  }

  @Override
  public long getLength() {
    return file.getSize();
  }

  @Override
  protected InputStream openStream() throws IOException {
    return file.openStream();
  }

  @Override
  protected SeekableByteChannel openChannel() throws IOException {
    return file.openChannel();
  }
}
