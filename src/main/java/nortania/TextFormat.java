package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Text shown to the user in another form.
 */
final class TextFormat {
    private TextFormat() {
    }

    /**
     * Makes the whitespace of a text visible: a space as '·', a tab as '→', a carriage return as "\r", a line feed
     * as "\n" (the text of a tool tip telling lines apart that differ only in whitespace).
     */
    @NotNull
    static String showWhitespace(@NotNull String text) {
        final StringBuilder result = new StringBuilder(text.length() + 4);
        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);
            switch (c) {
                case ' ':
                    result.append('\u00b7');
                    break;
                case '\t':
                    result.append('\u2192');
                    break;
                case '\r':
                    result.append("\\r");
                    break;
                case '\n':
                    result.append("\\n");
                    break;
                default:
                    result.append(c);
            }
        }
        return result.toString();
    }
}
