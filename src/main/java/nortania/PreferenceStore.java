package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Stores the user's preferences under string keys, such as whether a confirmation should be shown again.
 */
public interface PreferenceStore {

    /**
     * Returns the stored value, or def if none is stored under the key.
     */
    boolean getBoolean(@NotNull String key, boolean def);

    void setBoolean(@NotNull String key, boolean value);
}
