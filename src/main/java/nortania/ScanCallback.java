/*
 * A callback for directory walks: onEntry receives each entry and returns a boolean, and onError
 * receives failures.
 */
package nortania;

import java.io.IOException;

public interface ScanCallback {
  boolean onEntry(RemotePath parent, RemotePath item, boolean isDirectory);

  void onError(RemotePath parent, RemotePath item, IOException exception);
}
