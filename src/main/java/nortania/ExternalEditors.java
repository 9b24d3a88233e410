/*
 * Keeps the list of external editor commands in a config store. On construction it seeds one
 * catch-all entry for a platform-specific default editor when the store is empty. findCommands
 * tests a value against every entry's glob inside a read callback and returns ResolvedCommand
 * objects in store order. getCommands and setCommands round-trip whole entries through
 * EditorCommandCodec.
 */
package nortania;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class ExternalEditors {
  public static final FileTypeId FILE_TYPE = new FileTypeId("file", "File");

  private static final PartCodec COMMAND_CODEC = new EditorCommandCodec();

  private final ConfigStore toolConfig;

  public ExternalEditors(@NotNull ConfigStore toolConfig) {
    this.toolConfig = toolConfig;

    this.toolConfig.write(() -> {
      // Seeding happens only on an empty store, so entries the user already has are never
      // replaced.
      if (this.toolConfig.isEmpty()) {
        ConfigSection section = this.toolConfig.addSection();
        section.putString("pattern", "*");

        Pair defaults = defaultEditor();
        section.putString("command", (String)defaults.first);
        section.putString("parameters", (String)defaults.second);
      }
      return null;
    });
  }

  public List findCommands(String value) {
    return (List)Assertions.assertNotNull(toolConfig.read(() -> {
      List list = new ArrayList();

      for (ConfigSection entry : (List<ConfigSection>)toolConfig.sections()) {
        // Every matching entry contributes, so several commands can be returned for one value. An
        // entry without a pattern matches as "*".
        if (Patterns.toPredicate((String)Assertions.assertNotNull(entry.getString("pattern", "*"))).test(value)) {
          String command = entry.getString("command", null);
          if (command != null) {
            // When parameters are absent, the file type placeholder is used as the whole parameter
            // string.
            String parameters = (String)Assertions.assertNotNull(entry.getString("parameters", FILE_TYPE.getPlaceholder()));
            list.add(new ResolvedCommand(command, parameters));
          }
        }
      }

      return list;
    }));
  }

  public @NotNull List getCommands() {
    return toolConfig.readParts(COMMAND_CODEC);
  }

  public void setCommands(@NotNull List commands) {
    toolConfig.writeParts(commands, COMMAND_CODEC);
  }

  /**
   * Picks the editor in a fixed order. Windows uses notepad.exe. macOS uses mate if that file
   * exists, otherwise "open -t". Other systems use /usr/bin/gedit, then /usr/bin/mousepad, and
   * finally the bare name gedit.
   */
  private Pair defaultEditor() {
    String header = FILE_TYPE.getPlaceholder();
    if (Platform.isWindows()) {
      return new Pair("notepad.exe", header);
    }
    if (Platform.isMac()) {
      if (Files.isRegularFile(Paths.get("/usr/local/bin/mate"))) {
        return new Pair("/usr/local/bin/mate", header);
      }
      else {
        return new Pair("/usr/bin/open", "-t " + header);
      }
    }
    else {
      if (Files.isRegularFile(Paths.get("/usr/bin/gedit"))) {
        return new Pair("/usr/bin/gedit", header);
      }
      if (Files.isRegularFile(Paths.get("/usr/bin/mousepad"))) {
        return new Pair("/usr/bin/mousepad", header);
      }
      return new Pair("gedit", header);
    }
  }
}
