package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Whether the update check offers preview (early access) builds too, kept in the preferences; off by default.
 */
public final class PreviewOptIn extends ColorScheme {
    private static final String ENABLED = "previewBuilds";

    public PreviewOptIn(@NotNull ConfigSection settings) {
        super(settings);
    }

    public boolean isEnabled() {
        return getSettings().getBoolean(ENABLED, false);
    }

    public void setEnabled(boolean enabled) {
        getSettings().putBoolean(ENABLED, enabled);
    }
}
