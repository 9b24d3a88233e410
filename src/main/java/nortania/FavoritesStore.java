/*
 * Stores favorites in a config store through FavoriteCodec and checks whether a local folder is a
 * favorite by looking up its path string. It seeds Home and Downloads favorites on a first run
 * outside Windows. parseMnemonic splits a favorite name into a display name and a Shift shortcut.
 */
package nortania;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.NotNull;

public final class FavoritesStore {
  private static final PartCodec CODEC = new FavoriteCodec();

  private final ConfigStore store;

  public static boolean isDigit(int ch) {
    // The bounds 48 to 57 are the ASCII codes for '0' to '9'.
    return Ranges.between(48L, ch, 57L);
  }

  public static boolean isAsciiLetter(int ch) {
    // The bounds are the ASCII codes for 'A' to 'Z' and 'a' to 'z'.
    return Ranges.between(65L, ch, 90L) || Ranges.between(97L, ch, 122L);
  }

  // A name like "x Name" uses its first character as the keyboard shortcut.
  public static Pair<String, KeyFilter> parseMnemonic(Favorite favorite) {
    String text = favorite.getName();
    // Requiring more than two characters guarantees that text follows the prefix. For example, "d
    // Docs" gives "Docs" with Shift+D, while "d " is returned unchanged with no key.
    if (text.length() > 2) {
      char mnemonic = text.charAt(0);
      if ((isDigit(mnemonic) || isAsciiLetter(mnemonic)) && text.charAt(1) == ' ') {
        return new Pair<>(text.substring(2),
            KeyFilter.of(SWT.SHIFT, Character.toUpperCase(mnemonic)));
      }
    }

    return new Pair<>(text, null);
  }

  public FavoritesStore(@NotNull ConfigStore store) {
    this.store = store;
  }

  public @NotNull List<Favorite> getFavorites() {
    return store.readParts(CODEC);
  }

  public boolean isFavorite(ArchiveItem folder) {
    // Only folders on the local file system can be favorites; any other item gives false.
    if (!(folder instanceof LocalFileSystem)) {
      return false;
    }

    String pathString = folder.getPathString();
    return store.findSection("path", pathString) != null;
  }

  public void setFavorites(@NotNull List favorites) {
    store.writeParts(favorites, CODEC);
  }

  public void addDefaultFavorites() {
    // Defaults are skipped when favorites already exist or on Windows.
    if (!store.isEmpty() || Platform.isWindows()) {
      return;
    }

    List list = new ArrayList();
    list.add(new Favorite("Home", Paths.get(Config.HOME_DIR)));

    Path downloads = Paths.get(Config.HOME_DIR, "Downloads");
    // Downloads is added only if that directory actually exists under the home directory.
    if (Files.isDirectory(downloads)) {
      list.add(new Favorite("Downloads", downloads));
    }

    setFavorites(list);
  }
}
