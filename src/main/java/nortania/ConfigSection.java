package nortania;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;

/**
 * A section of a settings file: named values (strings, numbers, booleans), named sub-sections and named
 * {@link ConfigStore stores} (lists of sections). The root section of a file in the settings directory (such as
 * state.yml or preferences.yml) is opened with {@link #open}; the file is YAML, a section being a mapping and a store
 * a sequence.
 * <p>
 * A change is written to the file at once; the changes made inside {@link #write} are written together when it
 * ends. All sections of a file share one lock.
 */
public final class ConfigSection {

    private static final Logger log = LoggerFactory.getLogger("settings");

    final SettingsFile file;
    final Map<String, Object> values;

    ConfigSection(@NotNull SettingsFile file, @NotNull Map<String, Object> values) {
        this.file = file;
        this.values = values;
    }

    /**
     * Reads the settings file, or starts empty if it does not exist yet, and returns its root section. A file that
     * cannot be read is copied to a backup file beside it (name.bak) and the settings start empty.
     */
    @NotNull
    public static ConfigSection open(@NotNull Path file) {
        SettingsFile settingsFile = new SettingsFile(file);
        return new ConfigSection(settingsFile, settingsFile.root);
    }

    /**
     * Returns whether the file existed but could not be read, so that the settings started empty (a backup of it was
     * made).
     */
    public boolean isUnreadable() {
        return file.unreadable;
    }

    /**
     * Turns writing the file on or off. While it is off, changes are kept in memory only; turning it on writes them.
     */
    public void setWriting(boolean writing) {
        file.setWriting(writing);
    }

    /**
     * Returns the sub-section of that name; it is created if there is none.
     */
    @NotNull
    public ConfigSection getSection(@NotNull String name) {
        synchronized (file) {
            Object value = values.get(name);
            if (!(value instanceof Map)) {
                value = new LinkedHashMap<String, Object>();
                values.put(name, value);
            }
            return new ConfigSection(file, (Map<String, Object>) value);
        }
    }

    /**
     * Returns the sub-section of that name, or null if there is none.
     */
    @Nullable
    public ConfigSection findSection(@NotNull String name) {
        synchronized (file) {
            Object value = values.get(name);
            return value instanceof Map ? new ConfigSection(file, (Map<String, Object>) value) : null;
        }
    }

    /**
     * Renames the sub-section oldName of an older version to name, unless a section of that name exists already.
     */
    public void ensureSection(@NotNull String oldName, @NotNull String name) {
        write(() -> {
            if (!(values.get(name) instanceof Map) && values.get(oldName) instanceof Map) {
                values.put(name, values.remove(oldName));
            }
            return null;
        });
    }

    /**
     * Returns the store (list of sections) of that name; it is empty if there is none yet.
     */
    @NotNull
    public ConfigStore getStore(@NotNull String name) {
        return new ConfigStore(this, name);
    }

    public void removeStore(@NotNull String name) {
        write(() -> values.remove(name));
    }

    @Nullable
    public String getString(@NotNull String key, @Nullable String def) {
        synchronized (file) {
            Object value = values.get(key);
            return value == null || value instanceof Map || value instanceof List ? def : value.toString();
        }
    }

    /**
     * Stores the value; null removes the key.
     */
    public void putString(@NotNull String key, @Nullable String value) {
        put(key, value);
    }

    public int getInt(@NotNull String key, int def) {
        synchronized (file) {
            Object value = values.get(key);
            if (value instanceof Number) {
                return ((Number) value).intValue();
            }
            if (value instanceof String) {
                try {
                    return Integer.parseInt(((String) value).trim());
                } catch (NumberFormatException e) {
                    return def;
                }
            }
            return def;
        }
    }

    public void putInt(@NotNull String key, int value) {
        put(key, value);
    }

    public boolean getBoolean(@NotNull String key, boolean def) {
        synchronized (file) {
            Object value = values.get(key);
            if (value instanceof Boolean) {
                return (Boolean) value;
            }
            if (value instanceof String) {
                String text = ((String) value).trim();
                if (text.equalsIgnoreCase("true") || text.equalsIgnoreCase("false")) {
                    return Boolean.parseBoolean(text);
                }
            }
            return def;
        }
    }

    public void putBoolean(@NotNull String key, boolean value) {
        put(key, value);
    }

    /**
     * Runs the action under the lock of the settings file, so that it reads consistent values.
     */
    public <T> T read(@NotNull Supplier<T> action) {
        synchronized (file) {
            return action.get();
        }
    }

    /**
     * Runs the action under the lock of the settings file and then writes the file once, if anything changed.
     */
    public <T> T write(@NotNull Supplier<T> action) {
        return file.write(action);
    }

    private void put(@NotNull String key, @Nullable Object value) {
        write(() -> value != null ? values.put(key, value) : values.remove(key));
    }

    /**
     * A settings file and its tree of values: maps for sections, lists of maps for stores. An entry of a store
     * that holds only the key "" is a plain value in the file.
     */
    static final class SettingsFile {
        private final Path path;
        final Map<String, Object> root;
        boolean unreadable;
        private boolean writing = true;
        private int writeDepth;
        private String writtenText;

        SettingsFile(@NotNull Path path) {
            this.path = path;
            root = read(path);
            writtenText = dump(root);
        }

        /** Settings kept in memory only, not in a file. */
        SettingsFile() {
            this.path = null;
            root = new LinkedHashMap<>();
            writtenText = dump(root);
        }

        synchronized void setWriting(boolean writing) {
            this.writing = writing;
            if (writing && writeDepth == 0) {
                save();
            }
        }

        synchronized <T> T write(@NotNull Supplier<T> action) {
            writeDepth++;
            try {
                return action.get();
            } finally {
                writeDepth--;
                if (writeDepth == 0) {
                    save();
                }
            }
        }

        private void save() {
            if (!writing || path == null) {
                return;
            }
            String text = dump(root);
            if (text.equals(writtenText)) {
                return;
            }
            try {
                Files.writeString(path, text);
                writtenText = text;
            } catch (IOException e) {
                log.error("Could not write the settings file " + path, e);
            }
        }

        @NotNull
        private Map<String, Object> read(@NotNull Path path) {
            if (!Files.exists(path)) {
                return new LinkedHashMap<>();
            }
            try {
                Object document = new Yaml(new SafeConstructor(new LoaderOptions())).load(Files.readString(path));
                if (document == null) {
                    return new LinkedHashMap<>();
                }
                if (!(document instanceof Map)) {
                    throw new YAMLException("the file holds no mapping");
                }
                return toSection((Map<?, ?>) document);
            } catch (IOException | YAMLException e) {
                log.error("Could not read the settings file " + path, e);
                unreadable = true;
                try {
                    Files.copy(path, path.resolveSibling(path.getFileName() + ".bak"), StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException e2) {
                    log.error("Could not back up the settings file " + path, e2);
                }
                return new LinkedHashMap<>();
            }
        }

        @NotNull
        private static Map<String, Object> toSection(@NotNull Map<?, ?> map) {
            Map<String, Object> section = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                section.put(String.valueOf(entry.getKey()), toValue(entry.getValue()));
            }
            return section;
        }

        @Nullable
        private static Object toValue(@Nullable Object value) {
            if (value instanceof Map) {
                return toSection((Map<?, ?>) value);
            }
            if (value instanceof List) {
                List<Object> store = new ArrayList<>();
                for (Object item : (List<?>) value) {
                    if (item instanceof Map) {
                        store.add(toSection((Map<?, ?>) item));
                    } else {
                        Map<String, Object> entry = new LinkedHashMap<>();
                        entry.put("", toValue(item));
                        store.add(entry);
                    }
                }
                return store;
            }
            return value;
        }

        @NotNull
        private static String dump(@NotNull Map<String, Object> root) {
            if (root.isEmpty()) {
                return "";
            }
            DumperOptions options = new DumperOptions();
            options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
            options.setSplitLines(false);
            return new Yaml(options).dump(toYaml(root));
        }

        @Nullable
        private static Object toYaml(@Nullable Object value) {
            if (value instanceof Map) {
                Map<String, Object> map = new LinkedHashMap<>();
                for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                    map.put(entry.getKey(), toYaml(entry.getValue()));
                }
                return map;
            }
            if (value instanceof List) {
                List<Object> list = new ArrayList<>();
                for (Object item : (List<?>) value) {
                    Map<?, ?> entry = (Map<?, ?>) item;
                    list.add(entry.size() == 1 && entry.containsKey("") ? toYaml(entry.get("")) : toYaml(entry));
                }
                return list;
            }
            return value;
        }
    }
}
