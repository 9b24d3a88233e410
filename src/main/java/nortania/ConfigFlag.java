/*
 * Binds one boolean key of a ConfigSection: get falls back to the default when the key is missing
 * or no boolean, and set stores the value, which the section writes to its file.
 */
package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * A boolean setting stored under a key in a {@link ConfigSection}.
 */
public final class ConfigFlag {

    private final String key;
    private final boolean def;
    private final ConfigSection section;

    public ConfigFlag(@NotNull String key, boolean def, @NotNull ConfigSection section) {
        this.key = key;
        this.def = def;
        this.section = section;
    }

    public boolean get() {
        return section.getBoolean(key, def);
    }

    public void set(boolean value) {
        section.putBoolean(key, value);
    }
}
