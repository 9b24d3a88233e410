package nortania;

import java.util.Properties;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The program's low-level settings, as read from its properties file (nortania.properties).
 */
public final class SettingsStore {

    private final Properties properties;

    public SettingsStore(@NotNull Properties properties) {
        this.properties = properties;
    }

    @Nullable
    public String get(@NotNull String key) {
        return properties.getProperty(key);
    }
}
