package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Helpers for the mnemonic marker '&amp;' in menu and button texts.
 */
public final class Mnemonics {

    private Mnemonics() {
    }

    /**
     * Return the text with every '&amp;' doubled, so that it shows as is
     * instead of marking a mnemonic.
     */
    @NotNull
    public static String escape(@NotNull String text) {
        return text.replace("&", "&&");
    }
}
