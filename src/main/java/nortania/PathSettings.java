/*
 * Holds per-panel path preferences: the last directory, which defaults to the home directory, and
 * column widths stored under "columnWidths".
 */
package nortania;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.jetbrains.annotations.NotNull;

public final class PathSettings {
  private final ConfigSection preferences;
  private final RecentPaths store;
  private final ColumnWidthStore columnWidths;

  public PathSettings(@NotNull ConfigSection preferences, @NotNull RecentPaths store) {
    this.preferences = preferences;
    this.store = store;

    columnWidths = new ColumnWidthStore("columnWidths", preferences);
  }

  public Path getLastDir() {
    String dir = preferences.getString("lastDir", Config.HOME_DIR);
    return Paths.get((String)Assertions.assertNotNull(dir));
  }

  public void setLastDir(Path lastDir) {
    preferences.putString("lastDir", lastDir.toString());
    // Each new last directory is also pushed into the recent paths store, so the history follows
    // every change.
    store.add(lastDir);
  }

  public ColumnWidthStore getColumnWidths() {
    return columnWidths;
  }
}
