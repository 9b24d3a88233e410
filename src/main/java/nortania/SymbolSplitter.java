package nortania;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Words of letters and digits (and the given extra characters, "$_" for Java identifiers) are one token each;
 * every other character is a token of its own.
 */
public class SymbolSplitter implements Splitter {
    @NotNull
    private final String wordChars;

    public SymbolSplitter(@NotNull String wordChars) {
        this.wordChars = wordChars;
    }

    private boolean isWordChar(char c) {
        return Character.isLetterOrDigit(c) || wordChars.indexOf(c) >= 0;
    }

    @NotNull
    @Override
    public List<String> split(@NotNull String text) {
        List<String> tokens = new ArrayList<>();
        int i = 0;
        while (i < text.length()) {
            int end = i + 1;
            if (isWordChar(text.charAt(i))) {
                while (end < text.length() && isWordChar(text.charAt(end))) {
                    end++;
                }
            } else if (Character.isHighSurrogate(text.charAt(i)) && end < text.length()) {
                end++;
            }
            tokens.add(text.substring(i, end));
            i = end;
        }
        return tokens;
    }
}
