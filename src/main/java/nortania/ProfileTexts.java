package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Texts of the profile manager.
 */
final class ProfileTexts {

    private ProfileTexts() {
    }

    @NotNull
    static String getManagerTitle() {
        return Texts.get("Manage Profiles");
    }
}
