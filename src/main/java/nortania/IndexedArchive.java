package nortania;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A folder of an archive file whose folders share one index of its entries (zip, tar): unpacks entries the same way
 * whatever the format, which only says how it reads the files to unpack.
 */
abstract class IndexedArchive extends PathFile {
    @NotNull
    private final Logger log;

    protected IndexedArchive(@NotNull Path archivePath, @NotNull RemotePath folder, @NotNull Logger log) {
        super(archivePath, folder);
        this.log = log;
    }

    @NotNull
    abstract ArchiveIndex getIndex() throws IOException;

    /** A folder of the same archive file, sharing its index. */
    @NotNull
    abstract IndexedArchive folder(@NotNull RemotePath folder);

    @NotNull
    @Override
    public ArchiveListing scanTree() {
        try {
            return getIndex().findEntry(fileName, takePendingName());
        } catch (IOException e) {
            log.error("Could not read " + path, e);
            return new ArchiveListing(Collections.emptyList(), null);
        }
    }

    @Override
    public ArchiveItem getParent() {
        if (fileName.isRoot())
            return super.getParent();

        IndexedArchive parent = folder(fileName.getParent());
        parent.setPendingPath(fileName.getName());
        return parent;
    }

    @Override
    public ArchiveItem forEntry(FileEntry2 entry) {
        Assertions.assertTrue(entry.isDirectory());
        if (entry.isParentLink())
            return getParent();

        return folder(fileName.resolve(entry.getName()));
    }

    /** The content of an entry to unpack. */
    interface EntryContent {
        void copyTo(@NotNull Path target) throws IOException;
    }

    /** Told of each file to unpack; returns false to stop. */
    interface FileUnpacker {
        /**
         * @param content the file's content, or null if the archive holds no entry for it (an implicit directory)
         */
        boolean unpack(@NotNull RemotePath file, @Nullable EntryContent content) throws IOException;
    }

    /**
     * Hands the files to the unpacker in the order the archive is read best; returns false when cancelled or when the
     * unpacker stopped.
     */
    abstract boolean unpackFiles(@NotNull Set<RemotePath> files, @NotNull Cancellation cancellation,
                                 @NotNull FileUnpacker unpacker) throws IOException;

    /**
     * Unpacks the entries (with the content of the directories among them) into the target directory.
     */
    @Override
    public boolean moveTo(Set entries, Path targetDir, FileOperations fileOps, ProgressMonitor monitor,
                          Cancellation cancellation, CopyErrorHandler handler) throws IOException {
        Set<RemotePath> directories = new LinkedHashSet<>();
        Set<RemotePath> files = new LinkedHashSet<>();
        getIndex().collectEntries(entries, fileName, directories, files);
        if (directories.isEmpty() && files.isEmpty())
            return false;

        fileOps.createDirectory(targetDir);
        for (RemotePath directory : directories) {
            String name = directory.relativize(fileName).getPath();
            monitor.setText("Creating directory " + name);
            fileOps.createDirectory(resolveInside(targetDir, name));
            if (cancellation.isCancelled())
                return false;
        }

        return unpackFiles(files, cancellation, (file, content) -> {
            String name = file.relativize(fileName).getPath();
            Path target = resolveInside(targetDir, name);
            if (Files.exists(target, LinkOption.NOFOLLOW_LINKS)) {
                UserChoice choice = handler.resolveConflict(null, target);
                if (choice == UserChoice.ABORT)
                    return false;
                if (choice == UserChoice.SKIP)
                    return true;
            }
            if (content == null)
                return true;
            monitor.setText("Unpacking " + name);
            try {
                content.copyTo(target);
            } catch (IOException e) {
                log.error("Failed to unpack " + name + " of " + path, e);
                return handler.shouldSkipCopyError(target, path, e);
            }
            return true;
        });
    }

    private static Path resolveInside(Path base, String name) throws IOException {
        Path root = base.toAbsolutePath().normalize();
        if (!root.resolve(name).normalize().startsWith(root))
            throw new IOException("Entry " + name + " is outside of " + base);
        return base.resolve(name);
    }
}
