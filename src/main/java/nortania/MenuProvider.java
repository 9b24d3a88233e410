/*
 * Fills a new popup menu, optionally given its requested location, and is told when the menu is
 * disposed.
 */
package nortania;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MenuProvider {
  void populate(@NotNull Menu menu, @Nullable Point cursorLocation);

  default void onMenuDisposed(@NotNull Menu menu) {}
}
