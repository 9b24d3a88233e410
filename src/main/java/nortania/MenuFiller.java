/*
 * Callback that adds entries to a menu through the given builder.
 */
package nortania;

import org.jetbrains.annotations.NotNull;

public interface MenuFiller {
  void fillMenu(@NotNull MenuBuilder2 menuBuilder2);
}
