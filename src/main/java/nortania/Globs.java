package nortania;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

/**
 * File name patterns: one or more globs separated by ',' or ';' (such as "*.png, *.jpg"); '*' stands for any
 * characters, '?' for one. A name matches if it matches one of the globs as a whole, with case.
 */
public final class Globs {
    private Globs() {
    }

    /**
     * Returns the test of a file name against the patterns; no pattern at all matches every name.
     */
    @NotNull
    public static Predicate<String> glob(@NotNull String patterns) {
        List<Pattern> regexes = new ArrayList<>();
        for (String part : patterns.split("[,;]")) {
            String glob = part.trim();
            if (!glob.isEmpty()) regexes.add(Pattern.compile(toRegex(glob), Pattern.DOTALL));
        }
        if (regexes.isEmpty()) return name -> true;
        return name -> {
            for (Pattern regex : regexes) {
                if (regex.matcher(name).matches()) return true;
            }
            return false;
        };
    }

    @NotNull
    static String toRegex(@NotNull String glob) {
        StringBuilder regex = new StringBuilder();
        StringBuilder literal = new StringBuilder();
        for (int i = 0; i < glob.length(); i++) {
            char c = glob.charAt(i);
            if (c == '*' || c == '?') {
                if (literal.length() > 0) {
                    regex.append(Pattern.quote(literal.toString()));
                    literal.setLength(0);
                }
                regex.append(c == '*' ? ".*" : ".");
            } else {
                literal.append(c);
            }
        }
        if (literal.length() > 0) regex.append(Pattern.quote(literal.toString()));
        return regex.toString();
    }
}
