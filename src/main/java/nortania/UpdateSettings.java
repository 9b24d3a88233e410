package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Whether the program checks for updates by itself (at the start and every 8 hours), kept in the preferences.
 */
public final class UpdateSettings {
    private static final String ENABLED = "checkForUpdates";

    @NotNull
    private final ConfigSection section;

    public UpdateSettings(@NotNull ConfigSection section) {
        this.section = section;
    }

    public boolean isEnabled() {
        return section.getBoolean(ENABLED, true);
    }

    public void setEnabled(boolean enabled) {
        section.putBoolean(ENABLED, enabled);
    }
}
