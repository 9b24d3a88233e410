package nortania;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The settings of an external tool, as {@link ToolCommandAction} runs it.
 */
public interface ToolSettings {

    @NotNull
    String getName();

    /**
     * Returns the program and its parameters, with placeholders such as ${file} for the selected paths.
     */
    @NotNull
    ResolvedCommand getCommand();

    /**
     * Returns the pattern of the file names the tool is for, "" if it takes no file.
     */
    @NotNull
    String getFilePattern();

    /**
     * Returns the directory the tool runs in, or null for the current directory of the file manager.
     */
    @Nullable
    String getWorkingDirectory();
}
