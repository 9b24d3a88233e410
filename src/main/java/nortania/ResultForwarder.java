/*
 * Deletes the given remote path through the owning folder's session; an IOException from the
 * delete reaches the caller.
 */
package nortania;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

class ResultForwarder {
  final @NotNull SftpFolder owner;

  ResultForwarder(@NotNull SftpFolder owner) {
    this.owner = owner;
  }

  public void forward(@NotNull RemotePath item) throws IOException {
    owner.session.deleteFile(item);
  }
}
