package nortania;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Creates the start's licence and settings-file object.
 */
public final class SettingsFactory {

    private SettingsFactory() {
    }

    /**
     * @param baseDirectory the installation directory, where a setup may have put a licence file.
     */
    @NotNull
    public static SyncOptions create(@NotNull Path baseDirectory, @NotNull AppInfo appInfo) {
        return new SyncOptions(baseDirectory, appInfo);
    }
}
