/*
 * Holds the name and path of one favorite location. The fields are package-visible so
 * FavoriteCodec reads them directly, and update replaces both values together.
 */
package nortania;

import java.nio.file.Path;

public class Favorite {
  String name;
  Path path;

  public Favorite() {}

  public Favorite(String name, Path path) {
    update(name, path);
  }

  public void update(String name, Path path) {
    this.name = name;
    this.path = path;
  }

  public String getName() {
    return name;
  }

  public Path getPath() {
    return path;
  }
}
