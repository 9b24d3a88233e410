package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Builds a menu item label from plain text: '&amp;' is doubled so that SWT
 * shows it instead of taking it for a mnemonic.
 */
public final class LabelBuilder {

    private final StringBuilder buffer = new StringBuilder();

    @NotNull
    public LabelBuilder append(@NotNull String text) {
        buffer.append(text.replace("&", "&&"));
        return this;
    }

    @NotNull
    public String build() {
        return buffer.toString();
    }
}
