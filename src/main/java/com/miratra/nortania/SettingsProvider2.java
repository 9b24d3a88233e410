/*
 * Exposes, through the PreferencesSource interface, the Preferences that MainController built from
 * the compare engine's document source. The stored value is returned as is after a null check. The
 * owner and document source are stored but not read here.
 */
package com.miratra.nortania;

import org.jetbrains.annotations.NotNull;

import nortania.DocumentSource;
import nortania.Preferences;
import nortania.PreferencesSource;

class SettingsProvider2
        implements PreferencesSource {
    final DocumentSource config;
    final Preferences settings;
    final MainController owner;

    SettingsProvider2(MainController mainController, DocumentSource documentSource, Preferences preferences) {
        super();
        this.owner = mainController;
        this.config = documentSource;
        this.settings = preferences;
    }

    @Override
    @NotNull
    public Preferences getSettings() {
        Preferences settings = this.settings;
        if (settings == null) {
            throwNotNullViolation(1);
        }
        return settings;
    }

    /**
     * Ignores its index and always throws IllegalStateException with the fixed return-value
     * message.
     */
    private static void throwNotNullViolation(int index) {
        String message = String.format("@NotNull method must not return null", new Object[0]);
        throw new IllegalStateException(message);
    }
}
