package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * A group of {@link Notification}s that replace each other: showing one of them hides the one of the group shown
 * before.
 */
public final class NotificationGroup {
  @NotNull
  private final String name;

  public NotificationGroup(@NotNull String name) {
    this.name = name;
  }

  @Override
  public String toString() {
    return name;
  }
}
