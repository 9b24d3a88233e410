/*
 * Captures a path's size and last-modified time, in epoch milliseconds, once at construction, so
 * the result columns can sort and show them without reading the disk again.
 */
package nortania;

import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;

import org.jetbrains.annotations.NotNull;

class FileEntry {
    final Path path;
    final long size;
    final long lastModified;
    
    FileEntry(@NotNull Path path, @NotNull BasicFileAttributes attributes) {
        this.path = path;
        this.size = attributes.size();
        this.lastModified = attributes.lastModifiedTime().toMillis();
    }
}
