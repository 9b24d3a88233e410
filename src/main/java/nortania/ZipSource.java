package nortania;

import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A folder of a zip file, read with commons-compress. The folders of one zip file share its index, read once.
 */
public final class ZipSource extends PathFile {
    private static final Logger log = LoggerFactory.getLogger("filesystem.zip");

    @Nullable
    ArchiveIndex entries;

    public ZipSource(@NotNull Path archivePath) {
        this(archivePath, RemotePath.ROOT, null);
    }

    ZipSource(@NotNull Path archivePath, @NotNull RemotePath folder, @Nullable ArchiveIndex entries) {
        super(archivePath, folder);
        this.entries = entries;
    }

    @NotNull
    private synchronized ArchiveIndex getIndex() throws IOException {
        if (entries == null) {
            ArchiveIndex index = new ArchiveIndex();
            try (ZipFile zipFile = new ZipFile(FileChannel.open(path))) {
                for (Enumeration<ZipArchiveEntry> it = zipFile.getEntries(); it.hasMoreElements(); ) {
                    ZipArchiveEntry entry = it.nextElement();
                    index.addEntry(RemotePath.fromEntryName(entry.getName()), entry.isDirectory(), entry.getTime(),
                                   Math.max(entry.getSize(), 0L), "");
                }
            }
            index.addFile(path);
            entries = index;
        }
        return entries;
    }

    @NotNull
    @Override
    public ArchiveListing scanTree() {
        try {
            return getIndex().findEntry(fileName, takePendingName());
        } catch (IOException e) {
            log.error("Could not read zip file " + path, e);
            return new ArchiveListing(java.util.Collections.emptyList(), null);
        }
    }

    @Override
    @NotNull
    public CopyStrategy wrapEntry(FileEntry2 entry) {
        return new ZipEntrySource(this, resolveEntryPath(entry), fileName.resolve(entry.getName()).getPath(), entry);
    }

    @Override
    public ArchiveItem getParent() {
        if (fileName.isRoot())
            return super.getParent();

        ZipSource parent;
        synchronized (this) {
            parent = new ZipSource(path, fileName.getParent(), entries);
        }
        parent.setPendingPath(fileName.getName());
        return parent;
    }

    @Override
    public ArchiveItem forEntry(FileEntry2 entry) {
        Assertions.assertTrue(entry.isDirectory());
        if (entry.isParentLink())
            return getParent();

        synchronized (this) {
            return new ZipSource(path, fileName.resolve(entry.getName()), entries);
        }
    }

    @NotNull
    @Override
    public ItemLookup newView() {
        return new ArchiveDirectory(this, path, fileName);
    }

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

        for (RemotePath directory : directories) {
            String name = directory.relativize(fileName).getPath();
            monitor.setText("Creating directory " + name);
            fileOps.createDirectory(resolveInside(targetDir, name));
            if (cancellation.isCancelled())
                return false;
        }

        try (ZipFile zipFile = new ZipFile(FileChannel.open(path))) {
            for (RemotePath file : files) {
                if (cancellation.isCancelled())
                    return false;
                String name = file.relativize(fileName).getPath();
                Path target = resolveInside(targetDir, name);
                if (Files.exists(target, LinkOption.NOFOLLOW_LINKS)) {
                    UserChoice choice = handler.resolveConflict(null, target);
                    if (choice == UserChoice.ABORT)
                        return false;
                    if (choice == UserChoice.SKIP)
                        continue;
                }
                ZipArchiveEntry entry = zipFile.getEntry(file.getPath());
                if (entry == null)
                    continue; // an implicit directory
                monitor.setText("Unpacking " + name);
                try (InputStream in = zipFile.getInputStream(entry)) {
                    Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException e) {
                    log.error("Failed to unpack " + name + " of " + path, e);
                    if (!handler.shouldSkipCopyError(target, path, e))
                        return false;
                }
            }
        }
        return true;
    }

    private static Path resolveInside(Path base, String name) throws IOException {
        Path root = base.toAbsolutePath().normalize();
        if (!root.resolve(name).normalize().startsWith(root))
            throw new IOException("Entry " + name + " is outside of " + base);
        return base.resolve(name);
    }
}
