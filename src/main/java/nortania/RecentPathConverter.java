/*
 * Converts RecentPathEntry objects to and from config sections for the "paths" store of
 * RecentPaths, with fromPart and toPart adapting read and write to the untyped PartCodec
 * interface. An entry with count 0 is stored compactly as a single value under the empty key, and
 * other entries use "path" and "count".
 */
package nortania;

import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RecentPathConverter implements PartCodec {

    @Nullable
    public RecentPathEntry read(@NotNull ConfigSection entrySettings) {
        String path = entrySettings.getString("", null);
        int count = 0;
        if (path == null) {
            // entries with a count are stored as a path/count pair
            path = entrySettings.getString("path", null);
            if (path == null) {
                return null;
            }
            count = entrySettings.getInt("count", 0);
            // Negative counts are treated as 0, so a stored -3 reads back as 0 and is written in
            // the compact form on the next save.
            if (count < 0) {
                count = 0;
            }
        }
        Path p;
        // A path string the platform cannot parse is logged and skipped by returning null, as is a
        // section with neither key.
        try {
            p = Paths.get(path);
        } catch (InvalidPathException e) {
            RecentPaths.LOG.error("Invalid path " + path, e);
            return null;
        }
        return new RecentPathEntry(p, count);
    }

    public void write(@NotNull RecentPathEntry entry, @NotNull ConfigSection entrySettings) {
        String url = entry.path.toString();
        if (entry.count == 0) {
            entrySettings.putString("", url);
        } else {
            entrySettings.putString("path", url);
            entrySettings.putInt("count", entry.count);
        }
    }

    @Override
    @Nullable
    public Object fromPart(@NotNull ConfigSection source) {
        return read(source);
    }

    @Override
    public void toPart(@NotNull Object value, @NotNull ConfigSection target) {
        write((RecentPathEntry) value, target);
    }
}
