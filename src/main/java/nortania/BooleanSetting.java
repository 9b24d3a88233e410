/*
 * Reads and writes go to the section on each call, with nothing cached; getValue passes
 * defaultValue to the section's getBoolean, and setValue stores the value even when it equals the
 * default.
 */
package nortania;

import org.jetbrains.annotations.NotNull;

/** A boolean value stored under a key of a {@link ConfigSection}. */
public final class BooleanSetting {
    @NotNull
    private final String key;
    private final boolean defaultValue;
    @NotNull
    private final ConfigSection section;

    public BooleanSetting(@NotNull String key, boolean defaultValue, @NotNull ConfigSection section) {
        this.key = key;
        this.defaultValue = defaultValue;
        this.section = section;
    }

    public boolean getValue() {
        return section.getBoolean(key, defaultValue);
    }

    public void setValue(boolean value) {
        section.putBoolean(key, value);
    }
}
