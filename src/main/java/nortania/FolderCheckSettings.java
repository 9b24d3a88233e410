package nortania;

import java.nio.file.Path;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The settings of the directory checks. They have no values of their own in a settings file yet; the model turns
 * them on and off with its other parts.
 */
public final class FolderCheckSettings {

    private boolean enabled;

    private FolderCheckSettings() {
    }

    @NotNull
    public static FolderCheckSettings create(@NotNull Path homeDir, @NotNull SettingsParts registry,
                                             @NotNull Set unreadableFiles) {
        return new FolderCheckSettings();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
