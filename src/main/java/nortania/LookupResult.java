package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * A translation lookup key, as plain text and escaped for the mapping files.
 */
final class LookupResult {
    @NotNull
    final String key;
    @NotNull
    final String escapedKey;

    LookupResult(@NotNull String key, @NotNull String escapedKey) {
        this.key = key;
        this.escapedKey = escapedKey;
    }
}
