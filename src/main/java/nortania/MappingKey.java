package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * The key of a translation mapping entry, such as {@code dlgSettings.btn"Save"}: window key, component type code and
 * override key stand as they are, an English text stands between double quotes. In a mapping file the quoted parts
 * are escaped (see {@link Escaper}); {@link #text()} is the key with them unescaped, as Translations looks it up.
 */
public final class MappingKey {

    private final String text;
    private final String escapedText;

    private MappingKey(@NotNull String text, @NotNull String escapedText) {
        this.text = text;
        this.escapedText = escapedText;
    }

    /**
     * Parses a key as written in a mapping file.
     */
    @NotNull
    public static MappingKey of(@NotNull String escapedKey) {
        StringBuilder text = new StringBuilder();
        StringBuilder escaped = new StringBuilder();
        StringBuilder quoted = null;
        for (int i = 0; i < escapedKey.length(); i++) {
            char c = escapedKey.charAt(i);
            if (quoted == null) {
                text.append(c);
                escaped.append(c);
                if (c == '"') {
                    quoted = new StringBuilder();
                }
            } else if (c == '\\' && i + 1 < escapedKey.length()) {
                quoted.append(escapedKey, i, i + 2);
                i++;
            } else if (c == '"') {
                appendQuoted(quoted.toString(), text, escaped);
                quoted = null;
            } else {
                quoted.append(c);
            }
        }
        if (quoted != null) {
            appendQuoted(quoted.toString(), text, escaped);
        }
        return new MappingKey(text.toString(), escaped.toString());
    }

    private static void appendQuoted(String escapedPart, StringBuilder text, StringBuilder escaped) {
        String part = Escaper.unescape(escapedPart);
        text.append(part).append('"');
        escaped.append(Escaper.escape(part, true)).append('"');
    }

    /**
     * Returns the key with its quoted texts unescaped.
     */
    @NotNull
    public String text() {
        return text;
    }

    /**
     * Returns the key as it is written in a mapping file, escaped the one way Escaper does it; a key read from a
     * file that differs from this is not well-formed (an unclosed quote, or an escape Escaper does not write).
     */
    @NotNull
    public String escapedText() {
        return escapedText;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MappingKey && ((MappingKey) o).text.equals(text);
    }

    @Override
    public int hashCode() {
        return text.hashCode();
    }

    @Override
    public String toString() {
        return escapedText;
    }
}
