package nortania;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A command of an external program: the program and its parameters, in which placeholders such as ${file} stand for
 * the paths it is run with.
 */
public final class ResolvedCommand {

    @Nullable
    private String command;

    @NotNull
    private String parameters;

    /**
     * Creates an empty command, to be filled in by {@link CommandField#resolve}.
     */
    public ResolvedCommand() {
        this(null, "");
    }

    public ResolvedCommand(@Nullable String command, @NotNull String parameters) {
        this.command = command;
        this.parameters = parameters;
    }

    /**
     * Returns the program, or null if none is set.
     */
    @Nullable
    public String getCommand() {
        return command;
    }

    @NotNull
    public String getParameters() {
        return parameters;
    }

    void set(@NotNull String command, @NotNull String parameters) {
        this.command = command;
        this.parameters = parameters;
    }
}
