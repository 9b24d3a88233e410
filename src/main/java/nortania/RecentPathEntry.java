/*
 * Holds one remembered path and its use count as they pass through RecentPathConverter.
 */
package nortania;

import java.nio.file.Path;

class RecentPathEntry {
    public final Path path;
    public final int count;

    RecentPathEntry(Path path, int count) {
        this.path = path;
        this.count = count;
    }
}
