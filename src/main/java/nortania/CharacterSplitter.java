/*
 * Splits text into one token per code point, so a surrogate pair stays whole instead of becoming
 * two halves.
 */
package nortania;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/** One token per character. */
public final class CharacterSplitter implements Splitter {
    @NotNull
    @Override
    public List<String> split(@NotNull String text) {
        List<String> tokens = new ArrayList<>(text.length());
        for (int i = 0; i < text.length(); ) {
            // Advances by 2 for a supplementary character stored as two chars, and by 1 otherwise.
            int end = i + Character.charCount(text.codePointAt(i));
            tokens.add(text.substring(i, end));
            i = end;
        }
        return tokens;
    }
}
