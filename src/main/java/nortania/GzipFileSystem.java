/*
 * Presents a .gz file as an archive holding one entry. On its first call, scanTree builds an index
 * with a single entry, named after the file without its .gz suffix and stamped with the file's
 * modification time. Later lookups are answered from that index. newView and wrapEntry return
 * folder and entry objects that read back through this instance. moveTo needs scanTree to have
 * filled the index, and it decompresses the file anew for each requested entry.
 */
package nortania;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.Collections;
import java.util.Set;

import lombok.SneakyThrows;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * File system for gzipped files. The actual files are gz files, but they
 * appear as directories containing a single file with the uncompressed name.
 */
final class GzipFileSystem extends PathFile {
    private static final Logger log = LoggerFactory.getLogger("filesystem.gz");

    /**
     * Built lazily by scanTree and reused afterwards. It is null until a scan succeeds.
     */
    @Nullable
    private ArchiveIndex cachedIndex;

    public GzipFileSystem(@NotNull Path path) {
        this(path, RemotePath.ROOT, null);
    }

    private GzipFileSystem(@NotNull Path path, RemotePath fileName,@Nullable ArchiveIndex cachedIndex) {
        super(path, fileName);
        this.cachedIndex = cachedIndex;
    }

    @Override
    @NotNull
    @SneakyThrows
    public synchronized ArchiveListing scanTree() {
        if ( cachedIndex == null ) {
            ArchiveIndex index = new ArchiveIndex();
            // Opening the decompressing stream reads the gzip header, so a file that is not gzip
            // fails here before any entry is added.
            try(InputStream stream = new GzipCompressorInputStream(Files.newInputStream(path))) {
                Path fileName1 = path.getFileName();
                if ( fileName1 == null ) {
                    throw new IOException("File name expected");
                }
                String fileName = fileName1.toString();
                // For example, access.log.gz becomes access.log, and a name without the suffix is
                // used as it is.
                if ( fileName.endsWith(".gz") ) {
                    fileName = fileName.substring(0, fileName.length() - 3);
                }

                FileTime fileTime = Files.getLastModifiedTime(path);
                // The size is recorded as 0 because the uncompressed length is not read.
                index.addEntry(RemotePath.of(fileName), false, fileTime.toMillis(), 0L, "");
                index.addFile(path);
                cachedIndex = index;
            }
            catch(FileNotFoundException error) {
                throw error;
            }
            catch(IOException error) {
                log.error("Could not read gz file " + path);
                return new ArchiveListing(Collections.emptyList(), null);
            }
        }
        return cachedIndex.findEntry(fileName, takePendingName());
    }

    @Override
    @NotNull
    public CopyStrategy wrapEntry(FileEntry2 entry) {
        String name = entry.getName();
        return new GzipFileEntry(this, name, entry);
    }

    @Override
    public ArchiveItem forEntry(FileEntry2 entry) {
        // Only directory entries are accepted, and only the parent link resolves, to the parent.
        // Any other directory throws.
        Assertions.assertTrue(entry.isDirectory());
        if ( entry.isParentLink() ) {
            return getParent();
        }
        throw new UnsupportedOperationException();
    }

    @Override
    @NotNull
    public ItemLookup newView() {
        return new GzipRootFolder(this, path, fileName);
    }

    @Override
    public boolean moveTo(Set set, Path target, FileOperations fileOps, ProgressMonitor monitor, Cancellation cancel, CopyErrorHandler handler) throws IOException {
        // Throws when no index has been built yet.
        if ( cachedIndex == null ) {
            throw new IllegalValueException();
        }
        FileCopier2 copier = new FileCopier2(target, fileOps, monitor, cancel, handler);
        copier.onProgress(0, set.size());
        for (FileEntry2 entry : (Set<FileEntry2>) set) {
            // The stream is reopened for each entry because each copy reads the file from its
            // first byte.
            try (InputStream stream = new GzipCompressorInputStream(Files.newInputStream(path))) {
                // An ABORT answer stops the loop and returns false. OK and SKIP continue with the
                // next entry.
                if (copier.processStream(stream, RemotePath.of(entry.getName()), path, -1L, null) == UserChoice.ABORT) {
                    return false;
                }
            }
        }
        return true;
    }
}
