/*
 * Keeps a bounded, persisted list of recently visited paths with a use count for each. The
 * LinkedHashMap maps path to count in order of last add, oldest first: add relies on this order to
 * trim, and resolveRoot relies on it to find the latest path. After construction, the map is
 * touched only inside synchronized methods. Each add or removal rewrites the whole "paths" store
 * through save.
 */
package nortania;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

public final class RecentPaths {
    static final Logger LOG = LoggerFactory.getLogger("recentPaths");

    private static final PartCodec CONVERTER = new RecentPathConverter();

    private final int maxPaths;
    private final Map paths = new LinkedHashMap();
    private final ConfigSection settings;

    public RecentPaths(ConfigSection settings) {
        this.settings = settings;

        // The stored limit is raised to at least 10 and written back, so a saved 3 becomes 10 and
        // a missing key becomes 500.
        maxPaths = Math.max(10, settings.getInt("maxPaths", 500));
        settings.putInt("maxPaths", maxPaths);

        for (Object o : settings.getStore("paths").readParts(CONVERTER)) {
            RecentPathEntry entry = (RecentPathEntry) o;
            paths.put(entry.path, entry.count);
        }

        settings.removeStore("ignoredPaths");
    }

    /**
     * Re-inserting moves the path to the newest end but keeps its count, and a new path starts at
     * 0. With maxPaths 10 and 11 entries, the oldest entry is dropped.
     */
    public synchronized void add(Path path) {
        Integer count = (Integer) paths.remove(path);
        paths.put(path, count != null ? count : 0);

        // drop the oldest entries beyond the limit
        Iterator it = paths.entrySet().iterator();
        while (it.hasNext() && paths.size() > maxPaths) {
            it.next();
            it.remove();
        }

        save();
    }

    /**
     * Paths are ordered by count through VersionComparator.compare, then reversed. List.sort is
     * stable, so after the reverse, paths with equal counts come newest first.
     */
    public synchronized List getPaths() {
        List sortedPaths = new ArrayList(paths.keySet());
        sortedPaths.sort((o1, o2) -> {
            int c1 = (Integer) paths.get(o1);
            int c2 = (Integer) paths.get(o2);
            return VersionComparator.compare(c1, c2);
        });
        Collections.reverse(sortedPaths);
        return sortedPaths;
    }

    /**
     * Forget the path (not the paths below it).
     */
    public void remove(Path path) {
        removeIf(path::equals);
    }

    public void removeAll(Set pathsToRemove) {
        if (pathsToRemove.isEmpty()) {
            return;
        }
        removeIf(pathsToRemove::contains);
    }

    /**
     * Removes paths strictly below root unless they lie under one of the exceptions, and root
     * itself stays. Example with root /a and exceptions {/a/b}: /a/c/d goes, while /a/b/x and /a
     * stay.
     */
    public void removeSubtree(Path root, Set exceptions) {
        removeIf((Predicate<Path>) path -> {
            if (path.equals(root) || !path.startsWith(root)) {
                return false;
            }
            for (Object o : exceptions) {
                Path ex = (Path) o;
                if (path.startsWith(ex)) {
                    return false;
                }
            }
            return true;
        });
    }

    public synchronized void removeFolder(Path folder) {
        removeIf((Predicate<Path>) path -> path.equals(folder) || path.startsWith(folder));
    }

    /**
     * For a bare root such as C:\ (no name elements), returns the latest remembered path on that
     * drive, because later map entries overwrite earlier matches. Any other path, or a root with
     * no match, comes back unchanged. Callable only on Windows.
     */
    public synchronized Path resolveRoot(Path path) {
        Assertions.assertTrue(Platform.isWindows());
        Path root = path.getRoot();
        if (root == null || path.getNameCount() != 0) {
            return path;
        }
        for (Object o : paths.keySet()) {
            Path p = (Path) o;
            if (p.startsWith(root)) {
                path = p;
            }
        }
        return path;
    }

    /**
     * Paths not already remembered are ignored rather than added.
     */
    public synchronized void incrementCount(Path path) {
        Integer count = (Integer) paths.get(path);
        if (count == null) {
            return;
        }
        paths.put(path, count + 1);
    }

    /**
     * Each removed path is logged as obsolete, and the store is rewritten only when at least one
     * path was removed.
     */
    private synchronized void removeIf(Predicate predicate) {
        boolean changed = false;
        Iterator it = paths.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry e = (Map.Entry) it.next();
            Path path = (Path) e.getKey();
            if (predicate.test(path)) {
                RecentPaths.LOG.warn("path is obsolete: " + path);
                it.remove();
                changed = true;
            }
        }
        if (changed) {
            save();
        }
    }

    private void save() {
        settings.write(() -> {
            List l = new ArrayList(paths.size());
            for (Object o : paths.entrySet()) {
                Map.Entry e = (Map.Entry) o;
                l.add(new RecentPathEntry((Path) e.getKey(), (Integer) e.getValue()));
            }
            settings.getStore("paths").writeParts(l, CONVERTER);
            return null;
        });
    }
}
