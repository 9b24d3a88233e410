package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * The kind of operating system the program runs on, with the short id the update server knows it by.
 */
public enum OperatingSystem {
  WINDOWS("windows"),
  MAC("macos"),
  LINUX("linux"),
  OTHER("unix");

  /** The system the program runs on. */
  public static final OperatingSystem CURRENT = Platform.isWindows() ? WINDOWS
      : Platform.isMac() ? MAC
      : Platform.isLinux() ? LINUX
      : OTHER;

  @NotNull
  private final String id;

  OperatingSystem(@NotNull String id) {
    this.id = id;
  }

  @NotNull
  public String getId() {
    return id;
  }
}
