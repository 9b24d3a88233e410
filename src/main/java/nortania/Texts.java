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

    /** The welcome dialog's option to compare two files or directories. */
    @NotNull
    public static String compareOptionLabel() {
        return get("&Compare");
    }

    @NotNull
    public static String leftPathLabel() {
        return get("&Left:");
    }

    @NotNull
    public static String rightPathLabel() {
        return get("&Right:");
    }

    /** The welcome dialog's option to run stored profiles. */
    @NotNull
    public static String profilesOptionLabel() {
        return get("&Profiles");
    }

    @NotNull
    public static String noProfileSelected() {
        return get("Please select a profile.");
    }
}
