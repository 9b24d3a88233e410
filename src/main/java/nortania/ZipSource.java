/*
 * Lists and unpacks the entries of one zip file through commons-compress. getIndex reads the whole
 * entry list on first use, under the instance lock, and caches it in entries. folder makes a
 * subfolder view and hands it the index this instance holds at that moment, so a single read
 * serves folders created later. unpackFiles opens the zip once per call and streams the requested
 * entries to the unpacker.
 */
package nortania;

import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.Set;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A folder of a zip file, read with commons-compress. The folders of one zip file share its index, read once.
 */
public final class ZipSource extends IndexedArchive {
    private static final Logger log = LoggerFactory.getLogger("filesystem.zip");

    @Nullable
    ArchiveIndex entries;

    public ZipSource(@NotNull Path archivePath) {
        this(archivePath, RemotePath.ROOT, null);
    }

    ZipSource(@NotNull Path archivePath, @NotNull RemotePath folder, @Nullable ArchiveIndex entries) {
        super(archivePath, folder, log);
        this.entries = entries;
    }

    @NotNull
    @Override
    synchronized ArchiveIndex getIndex() throws IOException {
        // A folder created before the index was read received null here, so it reads its own index
        // on first use.
        if (entries == null) {
            ArchiveIndex index = new ArchiveIndex();
            try (ZipFile zipFile = new ZipFile(FileChannel.open(path))) {
                for (Enumeration<ZipArchiveEntry> it = zipFile.getEntries(); it.hasMoreElements(); ) {
                    ZipArchiveEntry entry = it.nextElement();
                    // An unknown entry size, reported as -1, is stored as 0.
                    index.addEntry(RemotePath.fromEntryName(entry.getName()), entry.isDirectory(), entry.getTime(),
                                   Math.max(entry.getSize(), 0L), "");
                }
            }
            index.addFile(path);
            entries = index;
        }
        return entries;
    }

    @Override
    @NotNull
    public CopyStrategy wrapEntry(FileEntry2 entry) {
        return new ZipEntrySource(this, resolveEntryPath(entry), fileName.resolve(entry.getName()).getPath(), entry);
    }

    @NotNull
    @Override
    synchronized ZipSource folder(@NotNull RemotePath folder) {
        return new ZipSource(path, folder, entries);
    }

    @NotNull
    @Override
    public ItemLookup newView() {
        return new ArchiveDirectory(this, path, fileName);
    }

    @Override
    boolean unpackFiles(@NotNull Set<RemotePath> files, @NotNull Cancellation cancellation,
                        @NotNull FileUnpacker unpacker) throws IOException {
        try (ZipFile zipFile = new ZipFile(FileChannel.open(path))) {
            for (RemotePath file : files) {
                // Cancellation is checked before each file and stops the remaining ones.
                if (cancellation.isCancelled())
                    return false;
                ZipArchiveEntry entry = zipFile.getEntry(file.getPath());
                // A name missing from the zip reaches the unpacker as a null copier. The copier
                // must run during unpack, because the zip closes when the loop ends, and it
                // overwrites an existing target.
                if (!unpacker.unpack(file, entry == null ? null : target -> {
                    try (InputStream in = zipFile.getInputStream(entry)) {
                        Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
                    }
                }))
                    return false;
            }
        }
        return true;
    }
}
