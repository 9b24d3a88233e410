package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Escapes texts for the translation mapping files, where each entry is one line: backslash, line breaks and tabs
 * become {@code \\}, {@code \n}, {@code \r} and {@code \t}, and inside the double quotes of a key also {@code "}
 * becomes {@code \"}.
 */
public final class Escaper {

    private Escaper() {
    }

    /**
     * @param quoted whether the text stands between double quotes in a key, so that quotes are escaped too.
     */
    @NotNull
    public static String escape(@NotNull String text, boolean quoted) {
        StringBuilder result = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '\\' -> result.append("\\\\");
                case '\n' -> result.append("\\n");
                case '\r' -> result.append("\\r");
                case '\t' -> result.append("\\t");
                case '"' -> result.append(quoted ? "\\\"" : "\"");
                default -> result.append(c);
            }
        }
        return result.toString();
    }

    /**
     * Reverses {@link #escape}.
     */
    @NotNull
    public static String unescape(@NotNull String text) {
        StringBuilder result = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' && i + 1 < text.length()) {
                char next = text.charAt(++i);
                result.append(next == 'n' ? '\n' : next == 'r' ? '\r' : next == 't' ? '\t' : next);
            } else {
                result.append(c);
            }
        }
        return result.toString();
    }
}
