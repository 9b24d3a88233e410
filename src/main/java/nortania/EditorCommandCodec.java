/*
 * Converts EditorCommand objects to and from config sections under the keys pattern, command and
 * parameters. It exposes this conversion through the untyped PartCodec methods that ConfigStore
 * uses.
 */
package nortania;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class EditorCommandCodec implements PartCodec {
  @Nullable
  public EditorCommand parseCommand(@NotNull ConfigSection section) {
    String glob = section.getString("pattern", "*");
    String command = section.getString("command", null);
    String options = section.getString("parameters", null);
    // A missing pattern defaults to "*". A missing command or parameters value yields null, which
    // the caller treats as an entry to skip.
    return command != null && options != null
        ? new EditorCommand(glob, command, options)
        : null;
  }

  public void writeCommand(@NotNull EditorCommand command, @NotNull ConfigSection section) {
    section.putString("pattern", command.getPattern());
    section.putString("command", command.getCommand());
    section.putString("parameters", command.getParameters());
  }

  @Override
  @Nullable
  public Object fromPart(@NotNull ConfigSection section) {
    return parseCommand(section);
  }

  @Override
  public void toPart(@NotNull Object entry, @NotNull ConfigSection section) {
    // A non-EditorCommand entry makes this cast throw ClassCastException.
    writeCommand((EditorCommand)entry, section);
  }
}
