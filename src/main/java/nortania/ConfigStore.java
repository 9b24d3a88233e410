package nortania;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A list of sections stored under a name in a {@link ConfigSection}, such as the favorites or the recent paths. Its
 * entries are read and written as a whole, through a {@link PartCodec} or a function, or one by one.
 */
public final class ConfigStore {

    private final ConfigSection owner;
    private final String name;

    /**
     * Returns a new empty section kept in memory only (not written to a file), e.g. for a working copy of settings.
     */
    @NotNull
    public static ConfigSection createSettings() {
        ConfigSection.SettingsFile file = new ConfigSection.SettingsFile();
        return new ConfigSection(file, file.root);
    }

    ConfigStore(@NotNull ConfigSection owner, @NotNull String name) {
        this.owner = owner;
        this.name = name;
    }

    /**
     * Returns the sections of the entries, in their order; the list is a copy.
     */
    @NotNull
    public List<ConfigSection> sections() {
        return read(() -> {
            List<ConfigSection> sections = new ArrayList<>();
            for (Map<String, Object> entry : entries()) {
                sections.add(section(entry));
            }
            return sections;
        });
    }

    public boolean isEmpty() {
        return read(() -> entries().isEmpty());
    }

    /**
     * Adds an empty entry at the end and returns its section.
     */
    @NotNull
    public ConfigSection addSection() {
        return write(() -> {
            Map<String, Object> entry = new LinkedHashMap<>();
            if (!(owner.values.get(name) instanceof List)) {
                owner.values.put(name, new ArrayList<Map<String, Object>>());
            }
            entries().add(entry);
            return section(entry);
        });
    }

    public void remove(@NotNull ConfigSection section) {
        write(() -> entries().removeIf(entry -> entry == section.values));
    }

    /**
     * Returns the first entry whose key has that value, or null if there is none.
     */
    @Nullable
    public ConfigSection findSection(@NotNull String key, @NotNull String value) {
        return read(() -> {
            for (Map<String, Object> entry : entries()) {
                ConfigSection section = section(entry);
                if (value.equals(section.getString(key, null))) {
                    return section;
                }
            }
            return null;
        });
    }

    /**
     * Returns what the function makes of each entry, leaving out the entries it returns null for.
     */
    @NotNull
    public <T> List<T> readEach(@NotNull Function<ConfigSection, T> reader) {
        return read(() -> {
            List<T> result = new ArrayList<>();
            for (Map<String, Object> entry : entries()) {
                T item = reader.apply(section(entry));
                if (item != null) {
                    result.add(item);
                }
            }
            return result;
        });
    }

    /**
     * Replaces the entries with one entry for each item, filled in by the writer.
     */
    public <T> void writeEach(@NotNull List<T> items, @NotNull BiConsumer<? super T, ConfigSection> writer) {
        write(() -> {
            List<Map<String, Object>> entries = new ArrayList<>();
            for (T item : items) {
                Map<String, Object> entry = new LinkedHashMap<>();
                writer.accept(item, section(entry));
                entries.add(entry);
            }
            owner.values.put(name, entries);
            return null;
        });
    }

    @NotNull
    public List readParts(@NotNull PartCodec codec) {
        return readEach(codec::fromPart);
    }

    public void writeParts(@NotNull List parts, @NotNull PartCodec codec) {
        writeEach((List<Object>) parts, codec::toPart);
    }

    /**
     * Runs the action under the lock of the settings file, so that it reads consistent entries.
     */
    public <T> T read(@NotNull Supplier<T> action) {
        return owner.read(action);
    }

    /**
     * Runs the action under the lock of the settings file and then writes the file once, if anything changed.
     */
    public <T> T write(@NotNull Supplier<T> action) {
        return owner.write(action);
    }

    @NotNull
    private List<Map<String, Object>> entries() {
        Object value = owner.values.get(name);
        return value instanceof List ? (List<Map<String, Object>>) value : Collections.emptyList();
    }

    @NotNull
    private ConfigSection section(@NotNull Map<String, Object> entry) {
        return new ConfigSection(owner.file, entry);
    }
}
