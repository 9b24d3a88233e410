package nortania;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.jetbrains.annotations.NotNull;

public final class PathSettings {
  private final ConfigSection preferences;
  private final PathHistory store;
  private final ColumnWidthStore columnWidths;

  public PathSettings(@NotNull ConfigSection preferences, @NotNull PathHistory store) {
    this.preferences = preferences;
    this.store = store;

    columnWidths = new ColumnWidthStore("columnWidths", preferences);
  }

  public Path getLastDir() {
    String dir = preferences.getString("lastDir", Config.HOME_DIR);
    return Paths.get((String)Checks.notNull(dir));
  }

  public void setLastDir(Path lastDir) {
    preferences.setString("lastDir", lastDir.toString());
    store.add(lastDir);
  }

  public ColumnWidthStore getColumnWidths() {
    return columnWidths;
  }
}
