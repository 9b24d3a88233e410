/*
 * Remembers the sort column of file panels, per folder and as a shared default, in a settings
 * section. A sorting is stored as one string, the column name with a "-" prefix when descending,
 * and parseSorting and serializeSorting convert between that string and a one-element Column list.
 * Per-folder entries are sections of the "pathSortings" store holding "path" and "sorting". Only
 * LocalFileSystem items can have such an entry, and every other item falls back to the "default"
 * key.
 */
package nortania;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class PathSortings {
    private final ConfigSection settings;

    private final ConfigStore pathSortings;

    /**
     * Cached copy of the "rememberAutomatically" key, read once in the constructor; the setter
     * updates both the field and the stored key.
     */
    private boolean rememberAutomatically;

    public PathSortings(ConfigSection settings) {
        this.settings = settings;

        rememberAutomatically = settings.getBoolean("rememberAutomatically", false);

        pathSortings = settings.getStore("pathSortings");
    }

    public boolean isRememberAutomatically() {
        return rememberAutomatically;
    }

    public void setRememberAutomatically(boolean rememberAutomatically) {
        this.rememberAutomatically = rememberAutomatically;
        settings.putBoolean("rememberAutomatically", rememberAutomatically);
    }

    public boolean hasSorting(LocalFileSystem fileSystem) {
        String path = fileSystem.getPathString();
        return pathSortings.findSection("path", path) != null;
    }

    /**
     * A per-folder entry wins over the default, and with neither, parseSorting(null) yields "Name"
     * ascending.
     */
    public List getSorting(ArchiveItem item) {
        String path = item instanceof LocalFileSystem ? item.getPathString() : null;
        return (List) Assertions.assertNotNull((List) settings.read(() -> {
            ConfigSection section = path != null ? pathSortings.findSection("path", path) : null;
            String columnName = section != null ? section.getString("sorting", null) : settings.getString("default", null);
            return Collections.singletonList(parseSorting(columnName));
        }));
    }

    /**
     * Only updates an existing per-folder entry. Without one, even for a local folder, the value
     * goes to the shared default and no entry is created.
     */
    public void setSorting(ArchiveItem item, List sortBy) {
        String path = item instanceof LocalFileSystem ? item.getPathString() : null;
        String value = serializeSorting(sortBy);
        settings.write(() -> {
            ConfigSection section = path != null ? pathSortings.findSection("path", path) : null;
            if (section != null) {
                section.putString("sorting", value);
            } else {
                settings.putString("default", value);
            }
            return null;
        });
    }

    /**
     * Toggles a folder-specific sorting. For a local folder without an entry, it stores sortBy
     * there and returns null. For a folder with an entry, it deletes the entry and returns the
     * default sorting to switch back to. For any other item, it changes nothing and returns the
     * default.
     */
    @Nullable
    public List takeSorting(ArchiveItem item, List sortBy) {
        String path = item instanceof LocalFileSystem ? item.getPathString() : null;
        String newColumnName = serializeSorting(sortBy);
        return (List) settings.write(() -> {
            ConfigSection section = path != null ? pathSortings.findSection("path", path) : null;
            if (section != null) {
                pathSortings.remove(section);
            }
            if (section == null && path != null) {
                section = pathSortings.addSection();
                section.putString("path", path);
                section.putString("sorting", newColumnName);
                return null;
            } else {
                return Collections.singletonList(parseSorting(settings.getString("default", null)));
            }
        });
    }

    /**
     * Seeds one entry sorting the home Downloads folder by "Time" (no "-" prefix). This happens
     * only when no folder entries exist yet, the platform is not Windows and the folder exists;
     * the write re-checks for the path so it is not added twice.
     */
    public void initDownloadsSorting() {
        if (!pathSortings.isEmpty() || Platform.isWindows()) {
            return;
        }
        String home = Config.HOME_DIR;
        Path downloads = Paths.get(home, "Downloads");
        if (!Files.isDirectory(downloads)) {
            return;
        }
        String path = downloads.toString();
        String sorting = serializeSorting(Collections.singletonList(new Column("Time", false)));

        settings.write(() -> {
            if (pathSortings.findSection("path", path) == null) {
                ConfigSection section = pathSortings.addSection();
                section.putString("path", path);
                section.putString("sorting", sorting);
            }
            return null;
        });
    }

    /**
     * Example: "-Size" gives Column("Size", true), "Size" gives Column("Size", false), and null
     * gives Column("Name", false).
     */
    private Column parseSorting(@Nullable String sortByColumn) {
        boolean descending = false;
        if (sortByColumn != null) {
            if (sortByColumn.startsWith("-")) {
                descending = true;
                sortByColumn = sortByColumn.substring(1);
            }
        } else {
            sortByColumn = "Name";
        }
        return new Column(sortByColumn, descending);
    }

    /**
     * Only the first column is kept. An empty list serializes as "Name", matching what
     * parseSorting returns for a missing value.
     */
    private String serializeSorting(List sortBy) {
        if (sortBy.isEmpty()) {
            return "Name";
        }
        Column column = (Column) sortBy.get(0);
        String columnName = column.getName();
        return column.isDescending() ? '-' + columnName : columnName;
    }
}
