/*
 * Defines three whitespace modes for comparing lines. Each mode has a short key that
 * savePreference writes to a config section and loadPreference matches back. strip applies a mode
 * to one line's text before it is compared.
 */
package nortania;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** How whitespace counts when lines are compared. */
public enum WhitespaceIgnoreType {
    IGNORE_NONE("none"),
    IGNORE_LEADING_TRAILING("leadingTrailing"),
    IGNORE_ALL("all");

    private final String key;

    WhitespaceIgnoreType(String key) {
        this.key = key;
    }

    @NotNull
    String strip(@NotNull String text) {
        switch (this) {
            // Drops every char Character.isWhitespace accepts, wherever it sits: " a b\t" becomes
            // "ab", where the leading/trailing mode gives "a b".
            case IGNORE_ALL: {
                StringBuilder sb = new StringBuilder(text.length());
                for (int i = 0; i < text.length(); i++) {
                    char c = text.charAt(i);
                    if (!Character.isWhitespace(c)) {
                        sb.append(c);
                    }
                }
                return sb.toString();
            }
            case IGNORE_LEADING_TRAILING:
                return text.strip();
            default:
                return text;
        }
    }

    public static void savePreference(@NotNull String key, @NotNull WhitespaceIgnoreType type, @NotNull ConfigSection section) {
        section.putString(key, type.key);
    }

    @Nullable
    public static WhitespaceIgnoreType loadPreference(@NotNull String key, @Nullable WhitespaceIgnoreType def, @NotNull ConfigSection section) {
        String value = section.getString(key, null);
        // A missing value, or a key that matches no constant, returns def, which may be null.
        if (value == null) {
            return def;
        }
        for (WhitespaceIgnoreType type : values()) {
            if (type.key.equals(value)) {
                return type;
            }
        }
        return def;
    }
}
