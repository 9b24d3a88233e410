package nortania;

import org.jetbrains.annotations.Nullable;

/**
 * Helpers for texts.
 */
public final class TextUtils {

    private TextUtils() {
    }

    /**
     * @return whether the text is null or has no characters
     */
    public static boolean isEmpty(@Nullable String text) {
        return text == null || text.isEmpty();
    }
}
