package nortania;

import java.io.IOException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the setup wizard and the licence panel may do with the licence: find a setup's licence file, import a
 * licence file (which is verified, see {@link SettingsFiles#importLicense}) and store the licence type chosen.
 */
public final class SettingsAccess {

    private final SyncOptions options;

    public SettingsAccess(@NotNull SyncOptions options) {
        this.options = options;
    }

    @NotNull
    public SyncOptions getOptions() {
        return options;
    }

    /**
     * Returns the licence file a setup put beside the program, or null.
     */
    @Nullable
    public Path getLicenseFile() {
        return options.getSetupLicenseFile();
    }

    public void importLicense(@NotNull Path file) throws IOException, LicenseException {
        options.importLicense(file);
    }

    /**
     * Returns the user's setup choices, as the licence state was determined with them.
     */
    @NotNull
    public ModeSettings getModeSettings() {
        final ModeSettings mode = options.getModeSettings();
        if (mode == null) {
            throw new IllegalStateException("The licence state was not determined yet");
        }
        return mode;
    }

    /**
     * Stores the licence type and marks the setup as completed.
     */
    public void applyLicenseType(@NotNull ModeSettings mode, @NotNull ModeSettings.LicenseType type) {
        mode.setLicenseType(type);
        mode.setSetupDone();
    }
}
