/*
 * Unpacks an archive selected in a folder comparison into a directory the user picks. execute
 * proposes target directories and opens the target page, and createUnpackTask dispatches on the
 * detected archive type. Zip and tar.gz archives are read twice with Commons Compress: once to
 * count entries for progress, then again to stream each entry into a CopyVisitor. 7z archives go
 * to an external 7-Zip program, which runs once to list and once to extract. Each path ends in a
 * boolean that decides whether the browser is reloaded.
 */
package nortania;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import com.miratra.encoding.io.CancelledException;
import com.miratra.encoding.io.LinkTarget;
import com.miratra.encoding.io.StreamException;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UnpackAction extends ToggleAction {
    /**
     * Shared with ExtractionOutputHandler, which writes 7-Zip error output here.
     */
    static final Logger LOG = LoggerFactory.getLogger("unpack");
    final MainPage context;
    private final ToolsStore toolLocator;
    private final ProcessSettings settings;
    private final FileOperations fileSystem;
    private final ArchiveOpener archiveDetector;

    public UnpackAction(FolderComparison comparison, ToolsStore toolLocator, MainPage context, ProcessSettings settings, Session2 session) {
        super(comparison);
        this.toolLocator = toolLocator;
        this.context = context;
        this.settings = settings;
        this.fileSystem = session.getFileOperations();
        this.archiveDetector = session.getArchiveOpener();
        this.init();
    }

    @Override
    protected boolean isApplicable(@NotNull FolderComparison comparison) {
        if (comparison == null) {
            $$$reportNull$$$0(0);
        }

        // Needs a current entry to unpack.
        return super.isApplicable(comparison) && comparison.getCurrentDiff() != null;
    }

    @Override
    protected void execute(@NotNull FolderComparison comparison, @NotNull LocalFileSystem localFileSystem) {
        if (comparison == null) {
            $$$reportNull$$$0(1);
        }

        if (localFileSystem == null) {
            $$$reportNull$$$0(2);
        }

        // With no current entry the action does nothing.
        FileEntry2 archive = comparison.getCurrentDiff();
        if (archive == null) {
            return;
        }

        Browser browser = comparison.getCurrent();
        LocalFileSystem rightFileSystem = comparison.getOtherFile();
        String title = "Unpack";
        Path archivePath = localFileSystem.resolveEntry(archive);
        String archiveName = archivePath.getFileName().toString();
        // The root of the other side, when there is one, becomes the first suggestion and also the
        // default target.
        Path rightRoot = rightFileSystem != null ? rightFileSystem.requireRoot() : null;
        List suggestions = new ArrayList();
        if (rightRoot != null) {
            suggestions.add(rightRoot);
        }

        String lowerCaseName = archiveName.toLowerCase(Locale.ROOT);
        // The suffix is cut from the original name by length, which is only right if lower-casing
        // kept the character count.
        Assertions.assertTrue(lowerCaseName.length() == archiveName.length());
        // Only these three suffixes give a bare folder-name suggestion as a relative path:
        // "Data.TAR.GZ" gives "Data", and ".tgz" gives none.
        if (lowerCaseName.endsWith(".zip")) {
            suggestions.add(Paths.get(archiveName.substring(0, archiveName.length() - ".zip".length())));
        } else if (lowerCaseName.endsWith(".tar.gz")) {
            suggestions.add(Paths.get(archiveName.substring(0, archiveName.length() - ".tar.gz".length())));
        } else if (lowerCaseName.endsWith(".7z")) {
            suggestions.add(Paths.get(archiveName.substring(0, archiveName.length() - ".7z".length())));
        }

        Path root = localFileSystem.requireRoot();
        // With no other side, the local root is the default target.
        TargetDirPage page = new TargetDirPage(root, (Path) Defaults.orDefault(rightRoot, root), suggestions, false, "Unpack", "Unpack archive file", "Select the target directory where the unpacked files should be stored.", "Unpack", this.context.getShell());
        page.open(new UnpackCallback(this, page, archivePath, browser));
    }

    @Nullable
    Callback createUnpackTask(Path archivePath, Path targetPath, CopyErrorHandler errorHandler, Browser browser, ProgressMonitor progressMonitor, Cancellation cancellation) {
        progressMonitor.setText(Messages.withEllipsis("Unpacking " + archivePath));
        boolean unpacked;
        // Zip is tried first, then tar.gz, then 7z, so an archive passing several checks takes the
        // first matching branch.
        if (this.archiveDetector.isZip(archivePath)) {
            unpacked = this.unpackZip(archivePath, new FileCopier2(targetPath, this.fileSystem, progressMonitor, cancellation, errorHandler), cancellation, errorHandler);
        } else if (this.archiveDetector.isTarGz(archivePath)) {
            unpacked = this.unpackTarGz(archivePath, new FileCopier2(targetPath, this.fileSystem, progressMonitor, cancellation, errorHandler), cancellation, errorHandler);
        } else {
            // The error is reported against the archive path itself.
            if (!this.archiveDetector.is7z(archivePath)) {
                errorHandler.onEntryError(archivePath, "The archive file type could not be detected or is unsupported.");
                return null;
            }

            unpacked = this.unpackSevenZip(archivePath, targetPath, this.toolLocator.getSevenZip(), progressMonitor, cancellation, errorHandler);
        }

        boolean reload = unpacked;
        return (result) -> {
            if (reload) {
                browser.refresh();
            }

            this.fileSystem.refresh();
        };
    }

    /**
     * Returns false when cancelled, when the visitor aborts, or on an I/O error, which is logged
     * and passed to the error handler.
     */
    private boolean unpackZip(Path path, CopyVisitor copyVisitor, Cancellation cancellation, CopyErrorHandler errorHandler) {
        int directoryCount = 0;
        int fileCount = 0;
        long totalSize = 0L;

        try {
            // The first pass only counts entries so the copier knows the totals before any data is
            // written.
            ZipFile zipFile = new ZipFile(FileChannel.open(path));

            try {
                Enumeration entries = zipFile.getEntries();

                while (true) {
                    if (!entries.hasMoreElements()) {
                        break;
                    }

                    ZipArchiveEntry entry = (ZipArchiveEntry) entries.nextElement();
                    // Cancellation is checked before each entry, and the file is closed before
                    // returning.
                    if (cancellation.isCancelled()) {
                        zipFile.close();
                        return false;
                    }

                    if (entry.isDirectory()) {
                        ++directoryCount;
                    } else {
                        ++fileCount;
                        long size = entry.getSize();
                        if (size > 0L) {
                            totalSize += size;
                        }
                    }
                }
            } catch (Throwable e) {
                // Closes the file without losing the original exception, as try-with-resources
                // would.
                try {
                    zipFile.close();
                } catch (Throwable closeError) {
                    e.addSuppressed(closeError);
                }

                throw e;
            }

            zipFile.close();
        } catch (IOException e) {
            LocalFileSystem.LOG.error("Unpacking " + path + " failed", e);
            errorHandler.shouldSkipException(path, e);
            return false;
        }

        // An archive without entries counts as a success, so the browser is still reloaded.
        if (fileCount == 0 && directoryCount == 0) {
            return true;
        } else {
            // Directory and file totals are reported once, before the second pass opens the
            // archive again.
            copyVisitor.onProgress(directoryCount, fileCount);

            try {
                ZipFile zipFile = new ZipFile(FileChannel.open(path));

                try {
                    Enumeration entries = zipFile.getEntries();
                    String invalidName = null;
                    int invalidCount = 0;

                    while (true) {
                        if (!entries.hasMoreElements()) {
                            // Entries with invalid names turn a finished run into an IOException
                            // caught below, so the method logs and reports it and returns false;
                            // one invalid entry "x" gives "...invalid 1 entry ('x')".
                            if (invalidCount > 0) {
                                throw new IOException("The archive was successfully unpacked, except of the invalid " + invalidCount + (invalidCount == 1 ? " entry (\'" + invalidName + "\')" : " entries (e.g. \'" + invalidName + "\')."));
                            }
                            break;
                        }

                        ZipArchiveEntry entry = (ZipArchiveEntry) entries.nextElement();
                        if (cancellation.isCancelled()) {
                            zipFile.close();
                            return false;
                        }

                        String name = entry.getName();

                        try {
                            // A round trip through Path folds repeated separators and gives
                            // forward slashes on every platform; a name the platform rejects keeps
                            // its raw form and still goes to the visitor.
                            name = Paths.get(name).toString().replace(File.separatorChar, '/');
                        } catch (InvalidPathException e) {
                            LOG.warn("Invalid path ignored - " + name);
                            ++invalidCount;
                            invalidName = name;
                        }

                        RemotePath entryPath = RemotePath.of(name);
                        if (entry.isDirectory()) {
                            // A false answer from the visitor for a directory aborts the whole
                            // unpack.
                            if (!copyVisitor.shouldVisitEntry(entryPath, null)) {
                                zipFile.close();
                                return false;
                            }
                        } else {
                            // Each file entry gets its own input stream from the ZipFile and is
                            // passed on with its declared size.
                            InputStream stream = zipFile.getInputStream(entry);
                            UserChoice choice = copyVisitor.processStream(stream, entryPath, null, entry.getSize(), null);
                            // Only ABORT stops; any other choice moves on to the next entry.
                            if (choice == UserChoice.ABORT) {
                                zipFile.close();
                                return false;
                            }
                        }
                    }
                } catch (Throwable e) {
                    try {
                        zipFile.close();
                    } catch (Throwable closeError) {
                        e.addSuppressed(closeError);
                    }

                    throw e;
                }

                zipFile.close();
            } catch (IOException e) {
                LocalFileSystem.LOG.error("Unpacking " + path + " failed", e);
                errorHandler.shouldSkipException(path, e);
                return false;
            }

            return true;
        }
    }

    /**
     * Same two-pass scheme as for zip, but the tar stream can only be read forward, so each pass
     * opens and decompresses the file again.
     */
    private boolean unpackTarGz(Path path, CopyVisitor copyVisitor, Cancellation cancellation, CopyErrorHandler copyErrorHandler) {
        int directoryCount = 0;
        int fileCount = 0;
        long totalSize = 0L;

        try {
            TarArchiveInputStream tarStream = new TarArchiveInputStream(ArchiveOpener.decompressIfGzipped(Files.newInputStream(path)));

            try {
                TarArchiveEntry entry = tarStream.getNextTarEntry();

                while (true) {
                    if (entry == null) {
                        break;
                    }

                    if (cancellation.isCancelled()) {
                        tarStream.close();
                        return false;
                    }

                    if (entry.isDirectory()) {
                        ++directoryCount;
                    } else {
                        ++fileCount;
                        long size = entry.getSize();
                        if (size > 0L) {
                            totalSize += size;
                        }
                    }

                    // Moving to the next entry skips the current entry's data, which the counting
                    // pass never reads.
                    entry = tarStream.getNextTarEntry();
                }
            } catch (Throwable e) {
                try {
                    tarStream.close();
                } catch (Throwable closeError) {
                    e.addSuppressed(closeError);
                }

                throw e;
            }

            tarStream.close();
        } catch (IOException e) {
            LocalFileSystem.LOG.error("Unpacking " + path + " failed", e);
            copyErrorHandler.shouldSkipException(path, e);
            return false;
        }

        // Same shortcut as for zip: nothing to extract, so the file is not opened a second time.
        if (fileCount == 0 && directoryCount == 0) {
            return true;
        } else {
            copyVisitor.onProgress(directoryCount, fileCount);

            try {
                TarArchiveInputStream tarStream = new TarArchiveInputStream(ArchiveOpener.decompressIfGzipped(Files.newInputStream(path)));

                try {
                    TarArchiveEntry entry = tarStream.getNextTarEntry();

                    while (true) {
                        // The end of the entries is the only place where the second pass returns
                        // true.
                        if (entry == null) {
                            tarStream.close();
                            return true;
                        }

                        if (cancellation.isCancelled()) {
                            tarStream.close();
                            return false;
                        }

                        RemotePath entryPath = RemotePath.fromEntryName(entry.getName());
                        // The entry's modification date and mode travel to the visitor for
                        // directories, links and files alike.
                        BasicFileAttributes attributes = PosixPermissions.createAttributes(entry.getLastModifiedDate(), entry.getMode());
                        if (entry.isDirectory()) {
                            if (!copyVisitor.shouldVisitEntry(entryPath, attributes)) {
                                tarStream.close();
                                return false;
                            }
                        } else {
                            String linkName;
                            // Hard links go to shouldMoveEntry with their target path; a link with
                            // a null target name is handled as a plain file by the last branch.
                            if (entry.isLink() && (linkName = entry.getLinkName()) != null) {
                                copyVisitor.shouldMoveEntry(entryPath, RemotePath.fromEntryName(linkName), attributes);
                            } else if (entry.isSymbolicLink() && (linkName = entry.getLinkName()) != null) {
                                // A false result from copyLink aborts the unpack.
                                if (!copyVisitor.copyLink(entryPath, LinkTarget.fromString(linkName), attributes, null)) {
                                    tarStream.close();
                                    return false;
                                }
                            } else {
                                // The tar stream itself is the data source, since it yields only
                                // the current entry's bytes until the next entry is requested.
                                UserChoice choice = copyVisitor.processStream(tarStream, entryPath, null, entry.getSize(), attributes);
                                if (choice == UserChoice.ABORT) {
                                    tarStream.close();
                                    return false;
                                }
                            }
                        }

                        entry = tarStream.getNextTarEntry();
                    }
                } catch (Throwable e) {
                    try {
                        tarStream.close();
                    } catch (Throwable closeError) {
                        e.addSuppressed(closeError);
                    }

                    throw e;
                }
            } catch (IOException e) {
                LocalFileSystem.LOG.error("Unpacking " + path + " failed", e);
                copyErrorHandler.shouldSkipException(path, e);
                return false;
            }
        }
    }

    /**
     * Lists the archive first to learn entry counts and which 7-Zip output style to expect, then
     * extracts into the target; cancellation returns false without reporting, and any other
     * failure is logged and reported.
     */
    private boolean unpackSevenZip(Path path, Path targetPath, Path sevenZipPath, ProgressMonitor progressMonitor, Cancellation cancellation, CopyErrorHandler copyErrorHandler) {
        FileCounter fileCounter = new FileCounter();
        FileCounter folderCounter = new FileCounter();
        boolean detailedOutput;
        try {
            // summary line of the listing, capturing the file and folder counts
            Pattern summaryPattern = Pattern.compile("^................... +\\d+ +\\d+ +(\\d+) files, (\\d+) folders$");
            // The handler fills both counters while the listing runs, so they are read only after
            // execute returns.
            SevenZipCommand listCommand = new ListingOutputHandler(this, sevenZipPath.toString(), "l", this.settings, summaryPattern, fileCounter, folderCounter);
            listCommand.addArgument(path.toString());
            listCommand.setCancellation(cancellation);
            listCommand.execute();
            // Decides both the extra switches and how the extraction output is parsed.
            detailedOutput = listCommand.isVersionAtLeast920();
        } catch (CancelledException e) {
            // A cancelled listing stops before any directory is created.
            return false;
        } catch (StreamException e) {
            LocalFileSystem.LOG.error("Unpacking " + path + " failed", e);
            copyErrorHandler.shouldSkipException(path, e);
            return false;
        }

        LOG.info("Found " + fileCounter.getValue() + " files and " + folderCounter.getValue() + " folders");
        // Used as the progress total: 5 files and 2 folders give 7.
        int total = fileCounter.getValue() + folderCounter.getValue();

        try {
            // The target directory is created before 7-Zip starts; an IOException here is reported
            // like a failed extraction.
            this.fileSystem.createDirectory(targetPath);
            SevenZipCommand extractCommand = new ExtractionOutputHandler(this, sevenZipPath.toString(), "x", this.settings, detailedOutput, progressMonitor, total);
            // 7-Zip expects the output directory attached to the switch, with no space.
            extractCommand.addArgument("-o" + targetPath.toString());
            if (detailedOutput) {
                // Only with detailed output: -aos makes 7-Zip skip files already present in the
                // target, and -bb2 raises its output level.
                extractCommand.addArgument("-aos");
                extractCommand.addArgument("-bb2");
            }

            // The archive path goes last, after all switches.
            extractCommand.addArgument(path.toString());
            extractCommand.setCancellation(cancellation);
            extractCommand.execute();
        } catch (CancelledException e) {
            return false;
        } catch (StreamException | IOException e) {
            LocalFileSystem.LOG.error("Unpacking " + path + " failed", e);
            copyErrorHandler.shouldSkipException(path, e);
            return false;
        }

        return true;
    }

    @Override
    protected boolean isApplicable(@NotNull Object comparison) {
        return this.isApplicable((FolderComparison) comparison);
    }

    /**
     * Index 2 is the file system argument of execute and is reported as argument 1; other indexes
     * report argument 0.
     */
    private static void $$$reportNull$$$0(int index) {
        Object[] arguments = new Object[1];
        switch (index) {
            case 2:
                arguments[0] = "1";
                break;
            default:
                arguments[0] = "0";
        }

        String message = String.format("Argument %s for @NotNull parameter must not be null", arguments);
        throw new IllegalArgumentException(message);
    }
}
