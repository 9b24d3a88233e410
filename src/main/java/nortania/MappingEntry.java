package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * One entry of a translation mapping file: a key and its text (the English text in the master mapping, the
 * translation in a language's mapping).
 */
public final class MappingEntry {

    private final MappingKey key;
    private final String value;

    MappingEntry(@NotNull MappingKey key, @NotNull String value) {
        this.key = key;
        this.value = value;
    }

    @NotNull
    public MappingKey key() {
        return key;
    }

    /**
     * Returns the text as it is written in the file (escaped).
     */
    @NotNull
    public String value() {
        return value;
    }

    /**
     * Returns the text unescaped.
     */
    @NotNull
    public String text() {
        return Escaper.unescape(value);
    }
}
