/*
 * Builds an in-memory tree of archive entries, keyed by parent RemotePath, and answers listing and
 * selection queries from it. ListingParser feeds it through addEntry, and openArchive then calls
 * addFile once to finish it. addFile fills in any missing ancestor directories, appends a
 * parent-link entry to every child list, and swaps each list for an unmodifiable view. For that
 * reason addEntry must run before addFile, because adding to an existing parent's list afterwards
 * throws.
 */
package nortania;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ArchiveIndex {
    private static final Logger log = LoggerFactory.getLogger("filesystem.archive");
    /**
     * Maps each directory path to its FileEntry2 children; directories also get their own,
     * possibly empty, list so they can be opened.
     */
    protected final Map entriesByParent = new HashMap();

    public ArchiveIndex() {
    }

    /**
     * For "a/b.txt" the entry "b.txt" goes into the list under key "a".
     */
    public void addEntry(RemotePath fileName, boolean isDirectory, long modifiedDate, long size, String typeName) {
        RemotePath fileParent = fileName.getParent();
        FileEntry2 archiveEntry = FileEntry2.named(fileName.getName());
        archiveEntry.update(isDirectory, false, false, size, modifiedDate, typeName);
        archiveEntry.markInArchive();

        List list = (List) entriesByParent.get(fileParent);
        if (list == null) {
            list = new ArrayList();
            entriesByParent.put(fileParent, list);
        }

        list.add(archiveEntry);
        if (isDirectory) {
            // computeIfAbsent keeps the existing list when the directory already received children
            // from earlier lines.
            entriesByParent.computeIfAbsent(fileName, (path) -> new ArrayList());
        }

    }

    public boolean isEmpty() {
        return entriesByParent.isEmpty();
    }

    public void addFile(Path archivePath) {
        // Implicit directories are created first so their new lists also receive the parent link
        // below.
        addImplicitDirectories();

        // One parent-link entry is shared by every list and carries the archive file's size and
        // modification time; a failed read leaves 0 and is only logged.
        FileEntry2 file = FileEntry2.parentEntry();
        long bytes = 0L;

        try {
            bytes = Files.size(archivePath);
        } catch (IOException e) {
            log.error("Could not read file size for " + archivePath);
        }

        long date = 0L;

        try {
            date = Files.getLastModifiedTime(archivePath).toMillis();
        } catch (IOException e) {
            log.error("Could not read modified time for " + archivePath);
        }

        file.update(true, false, false, bytes, date, "");

        for (Map.Entry entry : (Set<Map.Entry>) entriesByParent.entrySet()) {
            List children = (List) entry.getValue();
            children.add(file);
            // Replacing the value through the entry is allowed while iterating a HashMap; from
            // here on every list is read-only.
            entry.setValue(Collections.unmodifiableList(children));
        }

    }

    /**
     * An unknown path yields an empty listing rather than null; the first child whose name matches
     * becomes the selection, otherwise the selection is null.
     */
    public ArchiveListing findEntry(@NotNull RemotePath remotePath, @Nullable String name) {
        if (remotePath == null) throwNullArgument(0);

        List children = (List) entriesByParent.get(remotePath);
        if (children == null) {
            return new ArchiveListing(Collections.emptyList(), null);
        }

        FileEntry2 selected = null;
        if (name != null) {
            for (FileEntry2 entry : (List<FileEntry2>) children)
                if (entry.getName().equals(name)) {
                    selected = entry;
                    break;
                }
        }
        return new ArchiveListing(children, selected);
    }

    /**
     * Walks the selection depth-first, adding each directory before its contents and skipping
     * parent links so the walk never climbs back up. For example, a selected "a" holding "x" at
     * the root yields directories {a} and files {a/x}. A directory without its own key would pass
     * null into the recursive call and fail the argument check.
     */
    public void collectEntries(@NotNull Collection entries, RemotePath path, Set directories, Set files) {
        if (entries == null) throwNullArgument(1);

        for (FileEntry2 entry : (Collection<FileEntry2>) entries) {
            if (!entry.isParentLink()) {
                RemotePath filePath = path.resolve(entry.getName());
                if (entry.isDirectory()) {
                    directories.add(filePath);
                    collectEntries((List) entriesByParent.get(filePath), filePath, directories, files);
                } else {
                    files.add(filePath);
                }
            }
        }

    }

    /**
     * Walks every known key up to the root and adds any missing directory entry to each ancestor's
     * list. If only "a/b/c.txt" was listed, "b" is added under "a" and "a" under the root. The
     * keys are copied first because the loop inserts new ones.
     */
    private void addImplicitDirectories() {
        for (RemotePath current : new ArrayList<RemotePath>(entriesByParent.keySet())) {

            while (!current.isRoot()) {
                String nextChildName = current.getName();
                current = current.getParent();
                List parentChildren = (List) entriesByParent.get(current);

                boolean exists = false;
                if (parentChildren != null) {
                    for (FileEntry2 child : (List<FileEntry2>) parentChildren) {
                        if (child.getName().equals(nextChildName)) {
                            exists = true;
                            break;
                        }
                    }
                } else {
                    parentChildren = new ArrayList();
                    entriesByParent.put(current, parentChildren);
                }

                if (!exists) {
                    FileEntry2 newChild = FileEntry2.named(nextChildName);
                    newChild.update(true, false, false, 0L, 0L, "");
                    newChild.markInArchive();
                    parentChildren.add(newChild);
                }
            }
        }

    }

    private static void throwNullArgument(int index) {
        String str = String.format("Argument %s for @NotNull parameter must not be null", "0");
        throw new IllegalArgumentException(str);
    }
}
