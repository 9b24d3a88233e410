package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Texts of the directory take.
 */
public final class SyncTexts {

    private SyncTexts() {
    }

    /**
     * The label of the option to keep directories that the take leaves empty.
     */
    @NotNull
    public static String getOptionLabel() {
        return Texts.get("&Keep empty sub-directories");
    }
}
