package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Texts of the user interface.
 */
public final class Texts {

    private Texts() {
    }

    /**
     * Returns the English text translated for the current locale (itself if there is no translation).
     */
    @NotNull
    public static String get(@NotNull String text) {
        return Translations.translateNonNull(text, ComponentType.label, null);
    }
}
