/*
 * Lists and reads the entries of a tar file, gzipped or not, as a folder tree. getIndex streams
 * the whole archive once to build the entry index and keeps it in the instance. folder() makes a
 * subfolder view that receives whatever index the parent holds at that moment. A single entry is
 * read by TarEntryExtractor, which calls extractEntry to copy it into the temporary directory,
 * while unpackFiles copies a set of entries in one pass. Every read reopens the file from its
 * start, because a tar stream can only be read forward.
 */
package nortania;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Set;
import java.util.function.Supplier;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A folder of a tar file, gzipped or not. The folders of one tar file share its index, read once; as a tar file can
 * only be streamed, an entry is read by streaming the file up to it into a temporary file.
 */
public final class TarGzFileSystem extends IndexedArchive {
    private static final Logger log = LoggerFactory.getLogger("filesystem.tar");

    /** Supplies the temporary directory entries are unpacked into. */
    final Supplier tempDirSource;
    @Nullable
    private ArchiveIndex index;

    public TarGzFileSystem(@NotNull Path archivePath, @NotNull Supplier tempDirSource) {
        this(archivePath, RemotePath.ROOT, tempDirSource, null);
    }

    private TarGzFileSystem(@NotNull Path archivePath, @NotNull RemotePath folder, @NotNull Supplier tempDirSource,
                            @Nullable ArchiveIndex index) {
        super(archivePath, folder, log);
        this.tempDirSource = tempDirSource;
        this.index = index;
    }

    @NotNull
    private TarArchiveInputStream openTar() throws IOException {
        // Each call opens a fresh stream at the archive's start; the caller closes it with
        // try-with-resources.
        return new TarArchiveInputStream(ArchiveOpener.decompressIfGzipped(Files.newInputStream(path)));
    }

    @NotNull
    @Override
    synchronized ArchiveIndex getIndex() throws IOException {
        // The index is assigned only after the whole stream was read, so a failed read leaves it
        // null and the next call scans again; synchronized so two threads don't scan at once.
        if (index == null) {
            ArchiveIndex newIndex = new ArchiveIndex();
            try (TarArchiveInputStream tar = openTar()) {
                for (TarArchiveEntry entry = tar.getNextTarEntry(); entry != null; entry = tar.getNextTarEntry())
                    newIndex.addEntry(RemotePath.fromEntryName(entry.getName()), entry.isDirectory(),
                                      entry.getLastModifiedDate().getTime(), entry.getSize(), "");
            }
            newIndex.addFile(path);
            index = newIndex;
        }
        return index;
    }

    @Override
    @NotNull
    public CopyStrategy wrapEntry(FileEntry2 entry) {
        // Each wrapped entry asks tempDirSource for the directory anew.
        return new TarEntryExtractor(this, fileName, entry, (Path) tempDirSource.get());
    }

    @NotNull
    @Override
    synchronized TarGzFileSystem folder(@NotNull RemotePath folder) {
        // A folder made before the index is read gets null and scans the archive on its own; one
        // made afterwards shares the same index object.
        return new TarGzFileSystem(path, folder, tempDirSource, index);
    }

    @NotNull
    @Override
    public ItemLookup newView() {
        return new TarDirectory(this, path, fileName);
    }

    @Override
    boolean unpackFiles(@NotNull Set<RemotePath> files, @NotNull Cancellation cancellation,
                        @NotNull FileUnpacker unpacker) throws IOException {
        try (TarArchiveInputStream tar = openTar()) {
            for (TarArchiveEntry entry = tar.getNextTarEntry(); entry != null; entry = tar.getNextTarEntry()) {
                // Checked before every entry, directories included, so cancelling stops the pass
                // within one entry; false tells the caller it stopped early.
                if (cancellation.isCancelled())
                    return false;
                RemotePath file = RemotePath.fromEntryName(entry.getName());
                if (entry.isDirectory() || !files.contains(file))
                    continue;
                // Files.copy reads the tar stream only to the end of the current entry, so the
                // loop can go on to the next one; false from the unpacker ends the pass.
                if (!unpacker.unpack(file, target -> Files.copy(tar, target, StandardCopyOption.REPLACE_EXISTING)))
                    return false;
            }
        }
        return true;
    }

    /**
     * Streams the tar file up to the entry of the path and copies the entry into the file.
     */
    void extractEntry(@NotNull RemotePath entryPath, @NotNull Path toFile) throws IOException {
        try (TarArchiveInputStream tar = openTar()) {
            for (TarArchiveEntry entry = tar.getNextTarEntry(); entry != null; entry = tar.getNextTarEntry()) {
                // The first matching file entry wins; directory entries with the same path are
                // passed over.
                if (!entry.isDirectory() && RemotePath.fromEntryName(entry.getName()).equals(entryPath)) {
                    // No copy option is given, so toFile must not exist yet, or Files.copy throws.
                    Files.copy(tar, toFile);
                    return;
                }
            }
        }
        // Reached only when the stream ended without a matching file entry.
        throw new IOException("No entry for " + entryPath.getPath() + " found in " + path + ".");
    }


    private static final class TarEntryExtractor extends ExtractionBase {
        private final TarGzFileSystem archive;

        TarEntryExtractor(TarGzFileSystem archive, RemotePath folder, FileEntry2 entry, Path tempDir) {
            super(folder, entry, tempDir, null);
            this.archive = archive;
        }

        @Override
        protected void extractTo(Path toFile, RemotePath remotePath) throws IOException {
            archive.extractEntry(remotePath, toFile);
        }
    }

    private static final class TarDirectory extends DirectoryEntry {
        private final TarGzFileSystem archive;

        TarDirectory(TarGzFileSystem archive, Path file, RemotePath folder) {
            super(file, folder);
            this.archive = archive;
        }

        @Override
        protected ArchiveItem folderFor(RemotePath folder) {
            return archive.folder(folder);
        }
    }
}
