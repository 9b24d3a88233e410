/*
 * Presents an SFTP folder as a lookup keyed by text made of the session description followed by
 * the remote path. findItem strips that prefix to build a new folder, and findIndex yields path
 * segment boundaries.
 */
package nortania;

import org.jetbrains.annotations.NotNull;

final class PathAdapter implements ItemLookup {
  private final String name;
  private final String http;
  final @NotNull SftpFolder owner;

  public PathAdapter(@NotNull SftpFolder owner) {
    this.owner = owner;

    this.name = owner.session.describe();
    this.http = this.name + owner.remotePath.toPathString();
  }

  @Override
  public @NotNull String getName() {
    return http;
  }

  @Override
  public @NotNull ArchiveItem findItem(String arg) {
    return new SftpFolder(owner.session, RemotePath.of(arg.substring(name.length())), owner.attributeSetter, owner.tempDirSupplier);
  }

  @Override
  public int findIndex(int arg) {
    // Positions inside the session prefix snap to its end; any later position advances to the next
    // '/' or the end of the text. For example, with name "host" and text "host/a/b", an arg of 5
    // returns 6.
    if (arg <= name.length()) {
      return name.length();
    }
    int length = http.length();
    while (arg < length) {
      char ch = http.charAt(arg);
      if (ch == '/') {
        return arg;
      }
      arg++;
    }
    return length;
  }
}
