/*
 * Builds the favorites, sortings, UI and tools settings objects from named sub-sections of one
 * config section. It also records whether the tools section existed before the tools store was
 * built. A caller must invoke apply afterwards: only when tools was absent does apply hand default
 * tools to the target, seed default favorites and set up the downloads sorting.
 */
package nortania;

import com.miratra.sc.application.Application;
import org.jetbrains.annotations.NotNull;

public final class AppSettings {
  private final ConfigSection settings;
  private final PathSortings sortings;
  private final FavoritesStore favorites;
  private final ViewSettings uiSettings;
  private final ToolsStore tools;
  private final boolean toolsMissing;

  public AppSettings(@NotNull ConfigSection settings, @NotNull Application application) {
    this.settings = settings;

    favorites = new FavoritesStore(settings.getStore("favorites"));
    sortings = new PathSortings(settings.getSection("sortings"));
    uiSettings = new ViewSettings(settings.getSection("ui"));

    // The flag is computed before ToolsStore is built from the same section, so it reflects the
    // state before construction.
    toolsMissing = settings.findSection("tools") == null;
    tools = new ToolsStore(settings.getSection("tools"), application);
  }

  // Defaults are only written when the tools section did not exist before.
  public void apply(@NotNull ToolTarget holder, @NotNull Application application) {
    if (toolsMissing) {
      holder.accept(tools.createDefaults(application));
      favorites.addDefaultFavorites();
      sortings.initDownloadsSorting();
    }
  }

  public @NotNull ConfigSection getSettings() {
    return settings;
  }

  public @NotNull PathSortings getSortings() {
    return sortings;
  }

  public @NotNull FavoritesStore getFavorites() {
    return favorites;
  }

  public @NotNull ViewSettings getUiSettings() {
    return uiSettings;
  }

  public @NotNull ToolsStore getTools() {
    return tools;
  }
}
