package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * The vendor's links the program offers, by key ("notification", "purchase-update", "free-updates-expired"...),
 * as the start registers them.
 */
public interface CommandSetup {
  /**
   * Returns the link of the key.
   *
   * @throws IllegalArgumentException if no link has the key.
   */
  @NotNull
  CommandEntry find(@NotNull String key);
}
