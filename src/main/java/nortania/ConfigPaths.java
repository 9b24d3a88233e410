package nortania;

import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads and writes paths as strings in a {@link ConfigSection}.
 */
public final class ConfigPaths {

    private ConfigPaths() {
    }

    /**
     * @return the path stored under the key, or null if there is none or it is no valid path
     */
    @Nullable
    public static Path getPath(@NotNull String key, @NotNull ConfigSection section) {
        String value = section.getString(key, null);
        if (value == null) {
            return null;
        }
        try {
            return Paths.get(value);
        } catch (InvalidPathException e) {
            return null;
        }
    }

    /**
     * Stores the path under the key; null removes the key.
     */
    public static void putPath(@NotNull String key, @Nullable Path path, @NotNull ConfigSection section) {
        section.putString(key, path != null ? path.toString() : null);
    }
}
