package nortania;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import com.miratra.sc.application.Application;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The external tools of the file manager, the editors to edit files with and the 7z executable, kept in the "tools"
 * section of the settings.
 */
public final class ToolsStore {

    private static final String SEVEN_ZIP = "sevenZip";

    @NotNull
    private final ConfigSection section;
    @NotNull
    private final ConfigStore toolStore;
    @NotNull
    private final ExternalEditors associations;

    /**
     * @param section the "tools" section of the settings
     */
    public ToolsStore(@NotNull ConfigSection section, @NotNull Application application) {
        this.section = section;
        this.toolStore = section.getStore("tools");
        this.associations = new ExternalEditors(section.getStore("editors"));
    }

    @NotNull
    public List<ToolEntry> getTools() {
        return toolStore.readEach(ToolEntry::read);
    }

    /**
     * Stores the tools; the list holds {@link ToolEntry}s (the rows of the Tools page).
     */
    @SuppressWarnings("unchecked")
    public void setTools(@NotNull List<?> tools) {
        toolStore.writeEach((List<ToolEntry>) tools, ToolEntry::write);
    }

    /**
     * Returns the tools a new installation starts with: a terminal, started in the current directory.
     */
    @NotNull
    public static List<ToolEntry> createDefaults(@NotNull Application application) {
        String currentDir = ToolCommandAction.CURRENT_DIRECTORY.getPlaceholder();
        List<ToolEntry> tools = new ArrayList<>();
        if (Platform.isWindows())
            tools.add(new Tool("Command Prompt", "", new ResolvedCommand("cmd.exe", "/c start cmd.exe"), null));
        else if (Platform.isMac())
            tools.add(new Tool("Terminal", "", new ResolvedCommand("/usr/bin/open", "-a Terminal \"" + currentDir + "\""), null));
        else
            tools.add(new Tool("Terminal", "", new ResolvedCommand("x-terminal-emulator", ""), null));
        return tools;
    }

    /**
     * Adds to the tools each default tool that none of them has the name of, at the end.
     */
    public static void addDefaultTools(@NotNull Application application, @NotNull List<Object> tools) {
        for (ToolEntry defaultTool : createDefaults(application)) {
            boolean present = false;
            for (Object tool : tools)
                if (((ToolEntry) tool).getName().equals(defaultTool.getName()))
                    present = true;
            if (!present)
                tools.add(defaultTool);
        }
    }

    /**
     * Returns the editors files are edited with.
     */
    @NotNull
    public ExternalEditors getAssociations() {
        return associations;
    }

    /**
     * Returns the command of the first tool whose file pattern matches the file name, or null if none does.
     */
    @Nullable
    public ResolvedCommand findTool(@NotNull String fileName) {
        for (ToolEntry tool : getTools())
            if (!tool.getFilePattern().isEmpty() && Patterns.toPredicate(tool.getFilePattern()).test(fileName))
                return tool.getCommand();
        return null;
    }

    /**
     * Returns the 7z executable: the one set, else the usual one of the platform.
     */
    @NotNull
    public Path getSevenZip() {
        String path = Strings.nullIfEmpty(section.getString(SEVEN_ZIP, null));
        if (path != null)
            return Paths.get(path);
        if (Platform.isWindows()) {
            Path programFiles = Paths.get(System.getenv().getOrDefault("ProgramFiles", "C:\\Program Files"), "7-Zip", "7z.exe");
            if (Files.isRegularFile(programFiles))
                return programFiles;
            return Paths.get("7z.exe");
        }
        for (String candidate : new String[] {"/usr/bin/7z", "/usr/local/bin/7z", "/opt/homebrew/bin/7z"})
            if (Files.isRegularFile(Paths.get(candidate)))
                return Paths.get(candidate);
        return Paths.get("7z");
    }

    /**
     * Sets the 7z executable, used from now on instead of the usual one of the platform.
     */
    public void setSevenZipPath(@NotNull Path path) {
        section.putString(SEVEN_ZIP, path.toString());
    }
}
