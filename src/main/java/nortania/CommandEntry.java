package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * One of the vendor's links the program offers (buy, support, free-updates page...): the text of the link and the
 * address it opens.
 */
public final class CommandEntry {
  @NotNull
  public final String label;
  @NotNull
  public final String command;

  public CommandEntry(@NotNull String label, @NotNull String command) {
    this.label = label;
    this.command = command;
  }
}
