/*
 * Recursively walks remote directories through an SFTP client and fills three insertion-ordered
 * sets that the caller reads after scan returns: visited directories, plain files and
 * symbolic-link entries. The cancellation token is checked before each entry. Once it is
 * cancelled, false is returned up through scanDirectory and scan, so the walk stops with partial
 * results.
 */
package nortania;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class DirectoryScanner2 {
  final Set<RemotePath> scannedDirs = new LinkedHashSet<>();
  final Set<RemotePath> foundFiles = new LinkedHashSet<>();
  final Set<RemotePath> subdirectories = new LinkedHashSet<>();

  private final SftpClient fileSystem;
  private final ProgressIndicator statusLabel;
  private final Cancellation cancelToken;

  public DirectoryScanner2(ProgressIndicator statusLabel, SftpClient fileSystem, Cancellation cancelToken) {
    this.statusLabel = statusLabel;
    this.fileSystem = fileSystem;
    this.cancelToken = cancelToken;
  }

  public boolean scan(Set entries, RemotePath dir) {
    for (FileEntry2 item : (Set<FileEntry2>)entries) {
      if (item.isParentLink()) {
        continue;
      }

      if (!visitEntry(item.getName(), item.isDirectory(), dir)) {
        return false;
      }
    }

    // Returns true only if something was collected. A selection holding only the parent link
    // yields false.
    return scannedDirs.size() > 0 || foundFiles.size() > 0;
  }

  private boolean visitEntry(String name, boolean isDirectory, RemotePath dir) {
    if (cancelToken.isCancelled()) {
      return false;
    }
    RemotePath remotePath = dir.resolve(name);
    if (isDirectory) {
      return scanDirectory(remotePath);
    } else {
      foundFiles.add(remotePath);
      return true;
    }
  }

  private boolean scanDirectory(RemotePath dir) {
    scannedDirs.add(dir);
    statusLabel.setText(Texts.get("Scanning dir " + dir));

    try {
      for (RemoteFileInfo file : (List<RemoteFileInfo>)fileSystem.listDirectory(dir)) {
        // Symbolic links are recorded in subdirectories rather than followed, so link cycles
        // cannot cause endless recursion.
        if (file.symbolicLink) {
          subdirectories.add(dir.resolve(file.name));
        } else if (!visitEntry(file.name, file.directory, dir)) {
          return false;
        }
      }
    } catch (IOException e) {
      // A listing failure is only logged and still returns true, so the walk goes on with sibling
      // entries.
      SftpClient.LOG.error("Failed to read directory " + dir);
    }
    return true;
  }
}
