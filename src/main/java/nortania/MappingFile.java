package nortania;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A translation mapping file: UTF-8 text, one entry a line, {@code key=value}, where the key is a
 * {@link MappingKey} (its quoted texts escaped) and the value the text escaped by {@link Escaper}; the key ends at the
 * first {@code =} outside quotes. Empty lines and lines starting with {@code #} are skipped.
 * The master mapping maps each key to its English text, a language's mapping maps it to the translation.
 */
public final class MappingFile {

    /** The entries by their key as written in the file, in file order. */
    private final Map<String, MappingEntry> entries = new LinkedHashMap<>();
    /** The same entries by their unescaped key. */
    private final Map<String, MappingEntry> entriesByText = new HashMap<>();

    private MappingFile() {
    }

    @NotNull
    public static MappingFile empty() {
        return new MappingFile();
    }

    @NotNull
    public static MappingFile read(@NotNull Path file) throws IOException {
        try (InputStream in = Files.newInputStream(file)) {
            return read(in);
        }
    }

    @NotNull
    public static MappingFile read(@NotNull InputStream in) throws IOException {
        MappingFile mapping = new MappingFile();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        int lineNumber = 0;
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            lineNumber++;
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            int separator = separatorIndex(line);
            if (separator < 0) {
                throw new IOException("Line " + lineNumber + " of the mapping file has no '=': " + line);
            }
            mapping.put(line.substring(0, separator), line.substring(separator + 1));
        }
        return mapping;
    }

    /**
     * Writes the entries of the map (keys and values as they are to stand in the file) sorted by key.
     *
     * @param comment a line to write first as a comment, or null.
     */
    public static void write(@NotNull Path file, @NotNull Map<?, ?> mappings, @Nullable String comment) throws IOException {
        List<String> lines = new ArrayList<>();
        if (comment != null) {
            lines.add("# " + comment);
        }
        Map<String, String> sorted = new TreeMap<>();
        for (Map.Entry<?, ?> entry : mappings.entrySet()) {
            sorted.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
        }
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            lines.add(entry.getKey() + "=" + entry.getValue());
        }
        Files.write(file, lines, StandardCharsets.UTF_8);
    }

    /**
     * Writes the entries of the mapping into the file, over those the file already has for the same keys.
     */
    public static void mergeInto(@NotNull Path file, @NotNull MappingFile mapping) throws IOException {
        MappingFile merged = Files.exists(file) ? read(file) : empty();
        for (Map.Entry<String, MappingEntry> entry : mapping.entries.entrySet()) {
            merged.put(entry.getKey(), entry.getValue().value());
        }
        Map<String, String> lines = new LinkedHashMap<>();
        for (Map.Entry<String, MappingEntry> entry : merged.entries.entrySet()) {
            lines.put(entry.getKey(), entry.getValue().value());
        }
        write(file, lines, null);
    }

    /**
     * Checks that every key of the mapping is well-formed.
     *
     * @throws IOException listing the keys that are not.
     */
    public static void validate(@NotNull MappingFile mapping) throws IOException {
        List<String> invalid = new ArrayList<>();
        for (Map.Entry<String, MappingEntry> entry : mapping.entries.entrySet()) {
            if (!entry.getValue().key().escapedText().equals(entry.getKey())) {
                invalid.add(entry.getKey());
            }
        }
        if (!invalid.isEmpty()) {
            throw new IOException("Invalid keys in the mapping file: " + String.join(", ", invalid));
        }
    }

    @NotNull
    public static List<String> sortedKeys(@NotNull Collection<String> keys) {
        List<String> sorted = new ArrayList<>(keys);
        Collections.sort(sorted);
        return sorted;
    }

    /**
     * Returns the keys as they are written in the file.
     */
    @NotNull
    public Set<String> keys() {
        return Collections.unmodifiableSet(entries.keySet());
    }

    /**
     * Returns the parsed key of the entry written under the given key, or null if there is none.
     */
    @Nullable
    public MappingKey keyOf(@NotNull String key) {
        MappingEntry entry = entries.get(key);
        return entry != null ? entry.key() : null;
    }

    @Nullable
    public MappingEntry entryFor(@NotNull MappingKey key) {
        return entriesByText.get(key.text());
    }

    /**
     * Returns the entry for the unescaped key, or null if there is none.
     */
    @Nullable
    public MappingEntry entryFor(@NotNull String key) {
        return entriesByText.get(key);
    }

    /**
     * Returns this mapping's text for the unescaped key, or null if it has none, or if its text was made for another
     * English text than the current one: that is the case when the master mapping's entry for the key (masterEntry,
     * from another file than this) holds an English text other than englishValue.
     */
    @Nullable
    public String translationFor(@NotNull String key, @Nullable MappingEntry masterEntry, @NotNull String englishValue) {
        MappingEntry entry = entriesByText.get(key);
        if (entry == null) {
            return null;
        }
        if (masterEntry != null && masterEntry != entry && !masterEntry.text().equals(englishValue)) {
            return null;
        }
        return entry.text();
    }

    private void put(@NotNull String key, @NotNull String value) {
        MappingEntry entry = new MappingEntry(MappingKey.of(key), value);
        MappingEntry previous = entries.put(key, entry);
        if (previous != null) {
            entriesByText.remove(previous.key().text());
        }
        entriesByText.put(entry.key().text(), entry);
    }

    /** Returns the index of the first '=' outside double quotes, or -1. */
    private static int separatorIndex(@NotNull String line) {
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (quoted && c == '\\') {
                i++;
            } else if (c == '"') {
                quoted = !quoted;
            } else if (c == '=' && !quoted) {
                return i;
            }
        }
        return -1;
    }
}
