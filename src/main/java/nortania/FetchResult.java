package nortania;

/**
 * How fetching an update from the update server ended, when it did not bring a newer build.
 */
public enum FetchResult {
  /** The fetch was put off (for example as the last one was too recent). */
  FETCH_DELAYED,
  /** The installed build is newer than the server's. */
  LOCAL_BUILD_MORE_RECENT,
  /** The installed build is the server's. */
  LOCAL_BUILD_IDENTICAL,
  /** The installation's files are damaged, so it cannot be updated. */
  INSTALLATION_BROKEN,
  /** The installation cannot be written to (for example for lack of permissions). */
  INSTALLATION_COULD_NOT_BE_UPDATED,
  /** The server could not be reached or gave no usable answer. */
  FETCH_FAILED
}
