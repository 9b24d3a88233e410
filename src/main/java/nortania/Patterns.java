package nortania;

import java.util.function.Predicate;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

/**
 * File name patterns, in which * matches any characters and ? one character.
 */
public final class Patterns {

    private Patterns() {
    }

    /**
     * Returns a test whether a file name matches the pattern as a whole; on Windows the case is ignored.
     */
    @NotNull
    public static Predicate<String> toPredicate(@NotNull String pattern) {
        StringBuilder regex = new StringBuilder();
        int literalStart = 0;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c == '*' || c == '?') {
                if (i > literalStart) {
                    regex.append(Pattern.quote(pattern.substring(literalStart, i)));
                }
                regex.append(c == '*' ? ".*" : ".");
                literalStart = i + 1;
            }
        }
        if (pattern.length() > literalStart) {
            regex.append(Pattern.quote(pattern.substring(literalStart)));
        }
        int flags = Platform.isWindows() ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE : 0;
        Pattern compiled = Pattern.compile(regex.toString(), flags | Pattern.DOTALL);
        return name -> compiled.matcher(name).matches();
    }
}
