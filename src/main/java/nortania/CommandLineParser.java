package nortania;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Splits a command line into its arguments: blanks separate them, double quotes group blanks into one argument
 * (a quote is written as two quotes inside quotes).
 */
public final class CommandLineParser {

    private CommandLineParser() {
    }

    /**
     * @param variables if not null, a placeholder ${name} is replaced by the value of the name
     * @param placeholders if not null, receives the names of the placeholders found
     * @return the arguments, a list that may be changed
     * @throws ParseException if a quote is not closed
     */
    @NotNull
    public static List<String> parse(@NotNull String commandLine, @Nullable Function<String, String> variables,
                                     @Nullable Set<String> placeholders) throws ParseException {
        List<String> arguments = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean inArgument = false;
        boolean quoted = false;
        int quoteStart = -1;
        for (int i = 0; i < commandLine.length(); i++) {
            char c = commandLine.charAt(i);
            if (c == '"') {
                if (quoted && i + 1 < commandLine.length() && commandLine.charAt(i + 1) == '"') {
                    current.append('"');
                    i++;
                } else {
                    quoted = !quoted;
                    quoteStart = i;
                }
                inArgument = true;
            } else if (!quoted && Character.isWhitespace(c)) {
                if (inArgument)
                    arguments.add(expand(current.toString(), variables, placeholders));
                current.setLength(0);
                inArgument = false;
            } else {
                current.append(c);
                inArgument = true;
            }
        }
        if (quoted)
            throw new ParseException("Unclosed quote", quoteStart);
        if (inArgument)
            arguments.add(expand(current.toString(), variables, placeholders));
        return arguments;
    }

    @NotNull
    private static String expand(@NotNull String argument, @Nullable Function<String, String> variables,
                                 @Nullable Set<String> placeholders) {
        if (variables == null && placeholders == null)
            return argument;
        StringBuilder result = new StringBuilder();
        int index = 0;
        while (true) {
            int start = argument.indexOf("${", index);
            int end = start < 0 ? -1 : argument.indexOf('}', start + 2);
            if (end < 0) {
                result.append(argument, index, argument.length());
                return result.toString();
            }
            String name = argument.substring(start + 2, end);
            if (placeholders != null)
                placeholders.add(name);
            String value = variables != null ? variables.apply(name) : null;
            result.append(argument, index, start).append(value != null ? value : argument.substring(start, end + 1));
            index = end + 1;
        }
    }
}
