package nortania;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An external tool of the file manager, as it is stored in the settings; it is offered in the Tools menu under its
 * own action key.
 */
public class ToolEntry implements ToolSettings {

    private static final String NAME = "name";
    private static final String PATTERN = "pattern";
    private static final String COMMAND = "command";
    private static final String PARAMETERS = "parameters";
    private static final String DIRECTORY = "directory";

    @NotNull
    private String name;
    @NotNull
    private String filePattern;
    @NotNull
    private ResolvedCommand command;
    @Nullable
    private String workingDirectory;

    public ToolEntry(@NotNull String name, @NotNull String filePattern, @NotNull ResolvedCommand command,
                     @Nullable String workingDirectory) {
        this.name = name;
        this.filePattern = filePattern;
        this.command = command;
        this.workingDirectory = workingDirectory;
    }

    @NotNull
    static ToolEntry read(@NotNull ConfigSection section) {
        return new Tool(Strings.orEmpty(section.getString(NAME, null)),
                             Strings.orEmpty(section.getString(PATTERN, null)),
                             new ResolvedCommand(section.getString(COMMAND, null), Strings.orEmpty(section.getString(PARAMETERS, null))),
                             Strings.nullIfEmpty(section.getString(DIRECTORY, null)));
    }

    /**
     * Changes the tool to what its edit dialog holds.
     *
     * @param workingDirectory the directory the tool runs in, or null for the current directory
     */
    void update(@NotNull String name, @NotNull String filePattern, @NotNull ResolvedCommand command,
                @Nullable java.nio.file.Path workingDirectory) {
        this.name = name;
        this.filePattern = filePattern;
        this.command = command;
        this.workingDirectory = workingDirectory != null ? workingDirectory.toString() : null;
    }

    void write(@NotNull ConfigSection section) {
        section.putString(NAME, name);
        section.putString(PATTERN, filePattern);
        section.putString(COMMAND, command.getCommand());
        section.putString(PARAMETERS, command.getParameters());
        section.putString(DIRECTORY, workingDirectory);
    }

    /**
     * Returns the key of the tool's action, made of its name, so that key bindings stay with the tool.
     */
    @NotNull
    public ActionKey getKey() {
        return ActionKey.of("tool." + name);
    }

    @Override
    @NotNull
    public String getName() {
        return name;
    }

    @Override
    @NotNull
    public ResolvedCommand getCommand() {
        return command;
    }

    @Override
    @NotNull
    public String getFilePattern() {
        return filePattern;
    }

    @Override
    @Nullable
    public String getWorkingDirectory() {
        return workingDirectory;
    }
}
