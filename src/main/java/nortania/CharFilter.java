package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Tells word characters from others, for selecting the word at a position.
 */
abstract class CharFilter {
    protected abstract boolean isWordChar(char ch);

    /** Returns the start of the word that contains or ends at the offset. */
    final int wordStart(@NotNull String text, int offset) {
        int i = Math.min(offset, text.length());
        while (i > 0 && isWordChar(text.charAt(i - 1))) i--;
        return i;
    }

    /** Returns the end of the word that contains or starts at the offset. */
    final int wordEnd(@NotNull String text, int offset) {
        int i = Math.max(0, offset);
        while (i < text.length() && isWordChar(text.charAt(i))) i++;
        return i;
    }
}
