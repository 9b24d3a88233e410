/*
 * Reads and writes a Favorite as "name" and "path" string entries of a config section, behind the
 * PartCodec interface.
 */
package nortania;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class FavoriteCodec implements PartCodec {
  public void writeFavorite(@NotNull Favorite favorite, @NotNull ConfigSection parent) {
    parent.putString("name", favorite.name);
    // The path is stored through toString and parsed back with Paths.get in parseFavorite.
    parent.putString("path", favorite.path.toString());
  }

  @Nullable
  public Favorite parseFavorite(@NotNull ConfigSection section) {
    String name = section.getString("name", null);
    String pathText = section.getString("path", null);
    // Both keys are required. If either is absent, null is returned so the store skips that entry.
    if (name != null && pathText != null) {
      Path path = Paths.get(pathText);
      return new Favorite(name, path);
    }

    return null;
  }

  @Override
  @Nullable
  public Object fromPart(@NotNull ConfigSection section) {
    return parseFavorite(section);
  }

  @Override
  public void toPart(@NotNull Object favorite, @NotNull ConfigSection section) {
    writeFavorite((Favorite)favorite, section);
  }
}
