package nortania;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.NotDirectoryException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Supplier;

import net.schmizz.sshj.sftp.FileAttributes;
import net.schmizz.sshj.sftp.FileMode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A directory on an SFTP server. All folders reached from it share one SftpClient session.
 */
public final class SftpFolder implements ArchiveItem {

    /**
     * Connects before asking for the home directory, which becomes the first folder.
     */
    public static ArchiveItem create(SftpClient session, FileOperations attributeSetter, Supplier<Path> tempDirSupplier, CopyErrorHandler handler) throws IOException {
        session.connect(handler);
        RemotePath home = session.getHomeDir();
        return new SftpFolder(session, home, attributeSetter, tempDirSupplier);
    }

    final SftpClient session;
    final Supplier<Path> tempDirSupplier;
    final FileOperations attributeSetter;
    final RemotePath remotePath;
    private final Map<String, FileEntry2> cache = new HashMap<>();

    private String pendingSelection;

    SftpFolder(SftpClient session, RemotePath remotePath, FileOperations attributeSetter, Supplier<Path> tempDirSupplier) {
        this.session = session;
        this.remotePath = remotePath;
        this.attributeSetter = attributeSetter;
        this.tempDirSupplier = tempDirSupplier;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            SftpFolder other = (SftpFolder) o;
            // Sessions compare by identity, so the same path over another connection is a
            // different folder.
            return session == other.session && remotePath.equals(other.remotePath);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(session, remotePath);
    }

    @Override
    public void setPendingPath(@NotNull String selection) {
        pendingSelection = selection;
    }

    @NotNull
    @Override
    public ArchiveListing scanTree() throws FileNotFoundException {
        List<FileEntry2> sink = new ArrayList<>();
        // Every folder but the root lists a parent-link entry first.
        if(!remotePath.isRoot()) {
            FileEntry2 parentDir = FileEntry2.parentEntry();
            parentDir.update(true, false, false,0, 0, "");
            sink.add(parentDir);
        }
        // The pending selection is used once. Later rescans select nothing unless it is set again.
        String targetItem = pendingSelection;
        pendingSelection = null;
        // Entries are reused by name, so existing FileEntry2 objects survive a refresh. Names no
        // longer listed drop out of the cache.
        Map<String, FileEntry2> oldCache = new HashMap<>(cache);
        cache.clear();
        FileEntry2 selection = null;
        try {
            for (RemoteFileInfo info : session.listDirectory(remotePath)) {
                String name = info.name;
                FileEntry2 child = oldCache.get(name);
                if(child == null) {
                    child = FileEntry2.named(name);
                }
                // First match wins. A null target never matches.
                if(selection == null && name.equals(targetItem)) {
                    selection = child;
                }
                // The third flag is set for names starting with '.'.
                child.update(info.directory, info.symbolicLink, name.startsWith("."), info.size, info.modifiedTime, info.permissions);
                sink.add(child);
                cache.put(name, child);
            }
        } catch (IOException e) {
            // Any listing failure becomes a FileNotFoundException, without the original cause.
            throw new FileNotFoundException();
        }
        return new ArchiveListing(sink, selection);
    }

    @NotNull
    @Override
    public CopyStrategy wrapEntry(FileEntry2 entry) {
        // Downloads share one subdirectory per session description hash.
        Path subdir = tempDirSupplier.get().resolve("sftp-" + session.describe().hashCode());
        return new SftpDownloadTask(this, remotePath, entry, subdir, attributeSetter);
    }

    @NotNull
    @Override
    public Path requireRoot() {
        Path path = Paths.get(remotePath.toPathString());
        return path;
    }

    @Nullable
    @Override
    public ArchiveItem getParent() {
        if(remotePath.isRoot()) {
            return null;
        } else {
            SftpFolder parentFolder = new SftpFolder(session, remotePath.getParent(), attributeSetter, tempDirSupplier);
            // The parent preselects the folder being left.
            parentFolder.setPendingPath(remotePath.getName());
            return parentFolder;
        }
    }

    public String getProtocol() {
        return "sftp";
    }

    @Override
    public String resolveEntryPath(FileEntry2 entry) {
        return session.describe() + remotePath.resolve(entry.getName()).toPathString();
    }

    @NotNull
    @Override
    public String getPathString() {
        return session.describe() + remotePath.toPathString();
    }

    public boolean isWritable() {
        // The root is reported as not writable.
        return !remotePath.isRoot();
    }

    @Override
    public ArchiveItem forEntry(FileEntry2 entry) {
        Assertions.assertTrue(entry.isDirectory());
        Assertions.assertTrue(!entry.isParentLink());
        return new SftpFolder(session, remotePath.resolve(entry.getName()), attributeSetter, tempDirSupplier);
    }

    @NotNull
    @Override
    public ItemLookup newView() {
        return new PathAdapter(this);
    }

    @NotNull
    @Override
    public FileSource2 createCopyTarget() {
        return new SftpTransferrer(this);
    }

    @Override
    public void switchTo(@Nullable ArchiveItem nextLocation) {
        // Disconnects unless the next location is an SftpFolder on this very session. A null next
        // location disconnects too.
        boolean connectionReuse =
                nextLocation instanceof SftpFolder && ((SftpFolder)nextLocation).session == session;
        if(!connectionReuse) {
            session.disconnect();
        }
    }

    @NotNull
    public SftpFolder enterDirectory(FileEntry2 subdir) throws FileNotFoundException, NotDirectoryException {
        // Only for symlink entries. A target of unknown type gives FileNotFoundException, and any
        // non-directory gives NotDirectoryException.
        Assertions.assertTrue(subdir.isSymlink());
        RemotePath target = remotePath.resolve(subdir.getName());
        Pair<RemotePath, FileMode.Type> resolvedTarget = session.resolveSymlink(target);
        if(resolvedTarget.second == null) {
            throw new FileNotFoundException();
        } else if(resolvedTarget.second != FileMode.Type.DIRECTORY) {
            throw new NotDirectoryException(resolvedTarget.first.toString());
        }
        // Opens the resolved path, not the link path, so getParent leads to the target's parent.
        return new SftpFolder(session, resolvedTarget.first, attributeSetter, tempDirSupplier);
    }

    public void makeDirectory(String name) throws IOException {
        RemotePath target = remotePath.resolve(name);
        session.createDirectory(target);
        // Select the created directory
        setPendingPath(name);
    }

    public CopyVisitor createCopier(ProgressMonitor monitor, Cancellation cancel, Path subdir, CopyErrorHandler errorHandler) {
        return new SftpCopyVisitor(this, cancel, monitor, errorHandler);
    }

    public void deleteItems(Set<FileEntry2> entries, ProgressMonitor monitor, Cancellation cancel) {
        DirectoryScanner2 scanner = new DirectoryScanner2(monitor, session, cancel);
        // If the scan returns false, nothing is deleted.
        if(scanner.scan(entries, remotePath)) {
            try {
                // Delete files and other non-directory items first
                List<RemotePath> sink = new ArrayList<>();
                sink.addAll(scanner.foundFiles);
                // subdirectories holds items that are neither files nor directories (see
                // reportIgnored). They are removed with deleteFile too.
                sink.addAll(scanner.subdirectories);
                for (RemotePath item : ProgressIterable.of(sink, ProgressRange.of(monitor, 0, 1, 2))) {
                    if (cancel.isCancelled()) {
                        // Cancelling during the first pass returns at once and leaves every
                        // directory in place.
                        return;
                    }
                    monitor.setText(Texts.get("Deleting " + item));
                    session.deleteFile(item);
                }
                // Delete directories in reverse order
                sink.clear();
                sink.addAll(scanner.scannedDirs);
                // Reversed so that, with scannedDirs listed parent first, each directory is
                // already empty when it is deleted.
                Collections.reverse(sink);
                for (RemotePath dir : ProgressIterable.of(sink, ProgressRange.of(monitor, 1, 2, 2))) {
                    if (cancel.isCancelled()) {
                        break;
                    }
                    monitor.setText(Texts.get("Deleting " + dir));
                    session.deleteDirectory(dir);
                }
            } catch (IOException e) {
                // The first failure ends all remaining deletes. It is only logged.
                SftpClient.LOG.error("Failed to delete items", e);
            }
        }
    }

    public void rename(FileEntry2 entry, String name, ScanCallback callback) {
        RemotePath source = remotePath.resolve(entry.getName());
        RemotePath target = remotePath.resolve(name);
        try {
            session.renameFile(source, target, callback);
            // The new name is selected only if the rename succeeded.
            setPendingPath(name);
        } catch (IOException e) {
            callback.onError(source, target, e);
        }
    }

    public int getPermissions(FileEntry2 subdir) throws IOException {
        RemotePath child = remotePath.resolve(subdir.getName());
        FileAttributes attr = session.getFileAttributes(child);
        // Null attributes mean the item does not exist.
        if (attr == null) {
            throw new IOException("File " + child + " not found.");
        }
        return getPermissionBits(attr);
    }

    public void setPermissions(FileEntry2 subdir, int perm) {
        session.setMode(remotePath.resolve(subdir.getName()), perm);
    }

    public boolean copyTo(Set<FileEntry2> children, Path subdir, FileOperations attributeSetter, ProgressMonitor progress, Cancellation cancel, CopyErrorHandler errorHandler) throws IOException {
        // Move mode: each copied file is forwarded and the source directories removed afterwards.
        // SftpTransferrer passes null for a plain copy.
        return copyTreeTo(children, subdir, attributeSetter, new ResultForwarder(this), progress, cancel, errorHandler);
    }

    final boolean copyTreeTo(Set<FileEntry2> children, Path subdir, FileOperations attributeSetter, @Nullable ResultForwarder sftpCopyVisitor, ProgressMonitor progress, Cancellation cancel, CopyErrorHandler errorHandler) throws IOException {
        DirectoryScanner2 scanner = new DirectoryScanner2(progress, session, cancel);
        // Scan directory
        if(!scanner.scan(children, remotePath)) {
            return false;
        }
        // Create output directories
        FileCopier2 copier = new FileCopier2(subdir, attributeSetter, new ProgressDelegate(this, progress), cancel, errorHandler);
        copier.onProgress(scanner.scannedDirs.size(), scanner.foundFiles.size());
        for (RemotePath dir : scanner.scannedDirs) {
            // relativize returns null for paths outside remotePath, and those are skipped.
            RemotePath path = dir.relativize(remotePath);
            if (path == null) {
                // dir should have remotePath as prefix.
                continue;
            }
            progress.setText(Texts.get("Creating directory " + path.toPathString().replace('/', File.separatorChar)));
            // One refused directory aborts the whole copy before any file is downloaded.
            if (!copier.shouldVisitEntry(path, null)) {
                return false;
            }
        }
        // Download files
        boolean deleteError = false;
        // Created inside the destination and removed in the finally block. Files.delete fails if
        // anything is left in it.
        Path tempDir = Files.createTempDirectory(subdir, "sftp-");
        try {
            ProgressIterator<RemotePath> fileIterator = new ProgressIterator<>(scanner.foundFiles, progress);
            while(fileIterator.hasNext()) {
                RemotePath file = fileIterator.next();
                RemotePath targetName = file.relativize(remotePath);
                if (targetName == null) {
                    // file should have remotePath as prefix.
                    continue;
                }
                BasicFileAttributes attributes = null;
                // Each file goes to a temporary copy first. The finally block below deletes that
                // copy even on abort.
                Path tmpPath = session.downloadTo(file, tempDir, fileIterator, cancel);
                UserChoice choice;
                try {
                    long size = Files.size(tmpPath);
                    try(InputStream in = Files.newInputStream(tmpPath)) {
                        choice = copier.processStream(in, targetName, null, size, attributes);
                        // ABORT returns false at once. Both finally blocks still remove the
                        // temporary file and directory.
                        if(choice == UserChoice.ABORT) {
                            return false;
                        }
                    }
                } finally {
                    attributeSetter.delete(tmpPath);
                }
                // Only files the copier answered with OK are forwarded. Skipped files stay on the
                // server.
                if (sftpCopyVisitor != null && choice == UserChoice.OK) {
                    // Move file
                    try {
                        sftpCopyVisitor.forward(file);
                    } catch (IOException e) {
                        SftpClient.LOG.warn("Failed to delete " + file);
                        // Delete failures do not stop the transfer. They are reported once at the
                        // end.
                        deleteError = true;
                    }
                }
            }
        } finally {
            Files.delete(tempDir);
        }
        // Runs after every file, even when some file deletions failed.
        if(sftpCopyVisitor != null) {
            // Delete directories in reverse order
            List<RemotePath> sink = new ArrayList<>(scanner.scannedDirs);
            Collections.reverse(sink);
            for (RemotePath dir : sink) {
                if (cancel.isCancelled()) {
                    break;
                }
                progress.setText(Texts.get("Deleting " + dir));
                try {
                    session.deleteDirectory(dir);
                } catch (IOException e) {
                    SftpClient.LOG.warn("Failed to delete " + dir);
                    deleteError = true;
                }
            }
        }
        // Ignored items take precedence. The delete-error note appears only when nothing was
        // ignored.
        if (scanner.subdirectories.size() > 0) {
            reportIgnored(CollectionUtil.map(scanner.subdirectories, RemotePath::toPathString, new ArrayList<>()), errorHandler);
        } else if(deleteError) {
            errorHandler.logDetail("Some files or directories couldn't be deleted.", "You might need to delete them yourself.");
        }
        return true;
    }

    /**
     * Tells of the items (the first ten of them) a copy left out because they are neither files nor directories.
     */
    static void reportIgnored(List<String> sink, CopyErrorHandler errorHandler) {
        StringBuilder srb = new StringBuilder();
        int itemCount = 0;
        for (String name : sink) {
            itemCount++;
            // Twelve names, for example, give ten lines, and "..." is appended to the tenth
            // without a newline.
            if(itemCount > 10) {
                srb.append("...");
                break;
            } else if(srb.length() > 0) {
                srb.append('\n');
            }
            srb.append(name);
        }
        errorHandler.logDetail("Following items were ignored because they are neither files nor directories.", srb.toString());
    }

    private int getPermissionBits(FileAttributes attr) {
        return attr.getMode().getPermissionsMask();
    }
}
