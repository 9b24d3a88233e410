package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Texts and pictures shared by the search dialogs.
 */
public final class Icons {
    private Icons() {
    }

    /**
     * The label of the check box that makes a search case-sensitive.
     */
    @NotNull
    public static String caseSensitiveText() {
        return "Case-sensitive";
    }
}
