/*
 * Gathers the direct children of the file system's root during a file-tree walk. Each child's
 * entry is taken from the previous scan when its path is known there, and a new one is made
 * otherwise. Each entry has its attributes read, is put into the entry cache and is added to the
 * list. The entry at the selected path goes into the holder.
 */
package nortania;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lists the direct children of a local directory as {@link FileEntry2}s, reusing the entries of the previous scan,
 * and remembers the one at the selected path in the error holder.
 */
final class ScanVisitor extends SimpleFileVisitor<Path> {
    private final LocalFileSystem fileSystem;
    private final Map<Path, FileEntry2> oldEntries;
    private final List<FileEntry2> entries;
    @Nullable
    private final Path selectedPath;
    private final ErrorHolder selection;

    ScanVisitor(@NotNull LocalFileSystem fileSystem, @NotNull Map<Path, FileEntry2> oldEntries, @NotNull List<FileEntry2> entries,
                @Nullable Path selectedPath, @NotNull ErrorHolder selection) {
        this.fileSystem = fileSystem;
        this.oldEntries = oldEntries;
        this.entries = entries;
        // The selected path is given relative to the root and is resolved against it here, so it
        // can be compared with the paths the walk reports.
        this.selectedPath = selectedPath != null ? fileSystem.root.resolve(selectedPath) : null;
        this.selection = selection;
    }

    @Override
    public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) {
        // The walk starts at the root, which is not an entry itself, so it is entered rather than
        // added.
        if (dir.equals(fileSystem.root)) {
            return FileVisitResult.CONTINUE;
        }
        add(dir, true, attrs);
        // Subdirectories are added but not entered, so only one level is listed.
        return FileVisitResult.SKIP_SUBTREE;
    }

    @Override
    public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
        // A walk can report a directory through visitFile too, so the type is checked here.
        add(file, Files.isDirectory(file), attrs);
        return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult visitFileFailed(Path file, IOException exc) throws IOException {
        // An unreadable root ends the whole walk with FileNotFoundException. An unreadable child
        // is still listed, as a file without attributes.
        if (file.equals(fileSystem.root)) {
            throw new FileNotFoundException(file.toString());
        }
        add(file, false, null);
        return FileVisitResult.CONTINUE;
    }

    private void add(Path path, boolean directory, @Nullable BasicFileAttributes attrs) {
        // Reusing the entry from the previous scan keeps the same object for an unchanged path.
        FileEntry2 entry = oldEntries.get(path);
        if (entry == null) {
            entry = FileEntry2.named(path.getFileName().toString());
        }
        fileSystem.readEntryAttributes(entry, path, directory, attrs);
        fileSystem.entryCache.put(path, entry);
        entries.add(entry);
        // A null selected path never matches, so nothing is selected.
        if (path.equals(selectedPath)) {
            selection.set(entry);
        }
    }
}
