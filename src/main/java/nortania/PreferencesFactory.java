package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Makes the {@link Preferences} the program's dialogs read.
 */
public final class PreferencesFactory {

    private PreferencesFactory() {
    }

    @NotNull
    public static Preferences create(@NotNull DocumentSource source) {
        return new Preferences(source);
    }
}
