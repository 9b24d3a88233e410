/*
 * Browses one folder inside a 7z-readable archive. openArchive lists the archive once, building
 * the shared ArchiveIndex and the hash, and returns a root view. getParent and forEntry create new
 * instances with the same path and ArchiveInfo but another fileName, so the listing is parsed only
 * once. scanTree answers from the index, wrapEntry extracts single entries through
 * ArchiveEntryExtractor, and moveTo extracts a selection into a target directory through a temp
 * folder and a list file.
 */
package nortania;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.CopyOption;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Supplier;

import com.miratra.encoding.io.CancelledException;
import com.miratra.encoding.io.StreamException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SevenZipArchive extends PathFile {
    static final Logger log = LoggerFactory.getLogger("filesystem.7z");

    final ArchiveInfo info;

    /**
     * Returns null when SHA-1 is unavailable, when 7z exits with an error, or when the listing
     * yields no entries, so a file that 7z cannot list never opens. The index is finished only
     * after a listing succeeds.
     */
    @Nullable
    public static ArchiveItem openArchive(Path archivePath, Path sevenZipPath, FileOperations fileOps, Supplier tempDirSource, ProcessSettings settings) {
        MessageDigest sha;
        try {
            sha = MessageDigest.getInstance("SHA-1");
        }
        catch(NoSuchAlgorithmException e) {
            log.error("Failed to create hash", e);
            return null;
        }
        var index = new ArchiveIndex();
        var command = new ListingParser(sevenZipPath.toString(), "l", settings, sha, index);
        command.addArgument(archivePath.toString());

        try {
            command.execute();
            if(index.isEmpty()) return null;
            index.addFile(archivePath);
        }
        catch(StreamException e) {
            log.error("Failed to read "+archivePath, e);
            return null;
        }
        // The hex hash of all listing lines goes into temp folder names, so archives with equal
        // names but different listings get separate extraction folders.
        String hash = HexFormat.of().formatHex(sha.digest());

        var info = new ArchiveInfo(index, hash, sevenZipPath.toString(), fileOps, tempDirSource, settings);
        return new SevenZipArchive(archivePath, RemotePath.ROOT, info);
    }

    SevenZipArchive(
            Path path,
            RemotePath fileName,
            ArchiveInfo info) {
        super(path, fileName);
        this.info = info;
    }

    @NotNull
    @Override
    public ArchiveListing scanTree() {
        // The pending name, if any, becomes the selected entry; getParent calls setPendingPath
        // with the name of the folder being left.
        var children = info.index.findEntry(fileName, takePendingName());
        if (children == null) {
            throwNullReturn(0);
        }

        return children;
    }

    @Override
    @NotNull
    public CopyStrategy wrapEntry(FileEntry2 entry) {
        // Resolves to <tempDir>/<archive file name>-<hash>; for "data.7z" with hash H this is
        // tempDir/data.7z-H. The extractor receives the same path as both file and extraction
        // directory.
        Path tempPath = info.getTempDir().resolve(path.getFileName().toString() + "-" + info.hash);
        return new ArchiveEntryExtractor(this, fileName, entry, tempPath, info.fileOps, tempPath);
    }

    @Override
    public ArchiveItem getParent() {
        // The root view's parent comes from PathFile, outside the archive.
        if (fileName.isRoot()) {
            return super.getParent();
        }

        SevenZipArchive other;
        synchronized(this) {
            other = new SevenZipArchive(path, fileName.getParent(), info);
            other.setPendingPath(fileName.getName());
        }

        return other;
    }

    @Override
    public ArchiveItem forEntry(FileEntry2 info) {
        // Only directories can be opened; a parent link delegates to getParent.
        Assertions.assertTrue(info.isDirectory());

        if (info.isParentLink()) {
            return getParent();
        }

        SevenZipArchive childArchive;
        synchronized(this) {
            childArchive = new SevenZipArchive(path, fileName.resolve(info.getName()), this.info);
        }

        return childArchive;
    }

    @NotNull
    @Override
    public ItemLookup newView() {
        return new ArchiveFolder(this, path, fileName);
    }

    @Override
    public boolean moveTo(
            Set entries,
            Path toPath,
            FileOperations fileOps,
            ProgressMonitor status,
            Cancellation cancellation,
            CopyErrorHandler handler)
            throws IOException {
        // Returns false when nothing was selected, on cancellation, on ABORT, or on an unresolved
        // delete error, and true after every file is placed. Directories are created first.
        // Conflicts with existing targets are then settled. All files are extracted in one 7z run
        // into a temp directory under toPath and moved into place one by one. The temp directory
        // is deleted in every case.
        var directories = new LinkedHashSet<RemotePath>();
        var files = new LinkedHashSet<RemotePath>();
        // Selected directories expand recursively; insertion order puts each directory before its
        // contents, so parents are created first.
        info.index.collectEntries(entries, fileName, directories, files);

        if (directories.isEmpty() && files.isEmpty()) return false;

        fileOps.createDirectory(toPath);
        for (RemotePath entry : directories) {
            String name = entry.relativize(fileName).getPath();
            status.setText("Creating directory " + name);
            // resolveInside rejects any name that would resolve outside toPath.
            fileOps.createDirectory(resolveInside(toPath, name));

            if (cancellation.isCancelled()) {
                return false;
            }
        }

        status.setProgress(1L, 10L);

        if (files.size() > 0) {
            var skipped = new HashSet<RemotePath>();
            for (RemotePath entry : files) {
                String name = entry.relativize(fileName).getPath();
                Path targetPath = resolveInside(toPath, name);
                status.setText("Ensure no file " + name + " exists");
                // With NOFOLLOW_LINKS a symbolic link at the target counts as existing, even a
                // dangling one, and the link itself is what gets deleted.
                if (Files.exists(targetPath, LinkOption.NOFOLLOW_LINKS)) {
                    if (cancellation.isCancelled()) {
                        return false;
                    }

                    log.info("File exists " + targetPath);
                    // SKIP still extracts the file, because all files share one 7z run, and
                    // deletes it from the temp directory afterwards. Any other non-ABORT choice
                    // deletes the existing target. A failed delete is retried while
                    // shouldSkipDeleteError returns true, and false ends the move.
                    UserChoice choice = handler.resolveConflict(null, targetPath);
                    if (choice == UserChoice.ABORT) {
                        return false;
                    }
                    if (choice == UserChoice.SKIP) {
                        skipped.add(entry);
                    } else {
                        while (true) {
                            try {
                                fileOps.delete(targetPath);
                                break;
                            } catch (IOException e) {
                                log.error("Failed to delete " + entry, e);
                                if (!handler.shouldSkipDeleteError(targetPath, e)) {
                                    return false;
                                }
                            }
                        }
                    }
                }
            }

            status.setProgress(2L, 10L);

            status.setText("Creating temp directory");
            Path tempTargetPath = Files.createTempDirectory(toPath, "unpack-");
            status.setText("Unpacking files");
            try {
                // Entry names reach 7z through an @list file rather than as arguments; the base
                // command's -scsUTF-8 matches the UTF-8 that writeListFile writes.
                Path argFile = Files.createTempFile(info.getTempDir(),
                        "unpack-"+path.getFileName().toString(), ".txt");
                try {
                    writeListFile(files, argFile);

                    // Runs "--help" only so handleStdoutLine can capture the version banner, which
                    // decides both the output format and the extra switches.
                    var version = new SevenZipCommand(this.info.archivePath, "--help", this.info.settings);
                    try {
                        version.execute();
                    } catch (StreamException e) {
                        throw new IOException(e.getMessage(), e);
                    }

                    boolean isVersionOk = version.isVersionAtLeast920();
                    var cmd = new ExtractCommand(this, this.info.archivePath, "x", this.info.settings, files, status, isVersionOk);
                    cmd.addArgument("-o" + tempTargetPath.toString());
                    // -aos skips files that already exist, and -bb2 makes 7z print the "- name"
                    // lines that ExtractCommand parses in listing mode.
                    if (isVersionOk) {
                        cmd.addArgument("-aos");
                        cmd.addArgument("-bb2");
                    }
                    cmd.addArgument(path.toString());
                    cmd.addArgument("@" + argFile.toString());
                    cmd.setCancellation(cancellation);
                    try {
                        cmd.execute();
                    } catch (CancelledException e) {
                        return false;
                    } catch (StreamException e) {
                        throw new IOException(e.getMessage(), e);
                    }
                } finally {
                    // The list file is removed whether or not extraction succeeded.
                    fileOps.delete(argFile);
                }

                status.setProgress(8L, 10L);

                // Move the extracted files to their targets one by one; skipped files are deleted instead.
                for (RemotePath entry : files) {
                    if (cancellation.isCancelled()) {
                        return false;
                    }

                    // "x" recreates the full in-archive path under the temp directory, so the
                    // source uses entry.getPath().
                    var fromPath = resolveInside(tempTargetPath, entry.getPath());
                    if (skipped.contains(entry)) {
                        fileOps.delete(fromPath);
                    } else {
                        String name = entry.relativize(fileName).getPath();
                        status.setText("Moving from temp directory " + name);
                        fileOps.move(fromPath, resolveInside(toPath, name), new CopyOption[0]);
                    }
                }
            } finally {
                // Runs after success, failure or cancellation, so anything not yet moved is
                // deleted along with the temp tree.
                status.setProgress(9L, 10L);
                status.setText("Deleting temp directory " + tempTargetPath.getFileName());
                Files.walkFileTree(tempTargetPath, new DeleteVisitor(this, fileOps));
            }
        }

        return true;
    }

    private static Path resolveInside(Path base, String name)
            throws IOException {
        Path root = base.toAbsolutePath().normalize();
        if (!root.resolve(name).normalize().startsWith(root)) {
            throw new IOException("Entry " + name + " is outside of " + base);
        }
        return base.resolve(name);
    }

    private void writeListFile(Set entries, Path argFile)
            throws IOException {
        try (var out = new BufferedWriter(Files.newBufferedWriter(argFile, StandardCharsets.UTF_8))) {
            for (RemotePath child : (Set<RemotePath>) entries) {
                out.write(child.getPath());
                out.newLine();
            }
        }
    }

    private static void throwNullReturn(int index) {
        String str = String.format(
                "@NotNull method must not return null",
                "" +
                        ((index == 1)
                                ? "1"
                                : (index == 2) ? "2" : "0"));
        throw new IllegalStateException(str);
    }
}
