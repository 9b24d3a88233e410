package nortania;

import java.io.IOException;
import java.text.ParseException;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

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

    /**
     * Returns the names of the placeholders the parameters use, e.g. "file" for ${file}.
     */
    @NotNull
    public Set<String> getPlaceholders() {
        Set<String> placeholders = new LinkedHashSet<>();
        try {
            CommandLineParser.parse(parameters, null, placeholders);
        } catch (ParseException e) {
            // an unclosed quote: the placeholders before it are found
        }
        return placeholders;
    }

    /**
     * Returns the program and its parameters, with the placeholders replaced by the values of their names.
     *
     * @throws IOException if the parameters cannot be parsed
     */
    @NotNull
    public String[] expand(@NotNull Function<String, String> variables) throws IOException {
        List<String> arguments;
        try {
            arguments = CommandLineParser.parse(parameters, variables, null);
        } catch (ParseException e) {
            throw new IOException(e.getMessage() + " at " + e.getErrorOffset(), e);
        }
        if (command != null)
            arguments.add(0, command);
        return arguments.toArray(new String[0]);
    }

    void set(@NotNull String command, @NotNull String parameters) {
        this.command = command;
        this.parameters = parameters;
    }

    /**
     * Returns the program and its parameters as one line, as the tools table shows them.
     */
    @NotNull
    public String getCommandLine() {
        final String program = command != null ? command : "";
        return parameters.isEmpty() ? program : program + " " + parameters;
    }
}
