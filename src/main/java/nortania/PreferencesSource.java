package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Gives the program's preferences as its dialogs read them.
 */
public interface PreferencesSource {

    @NotNull
    Preferences getSettings();
}
