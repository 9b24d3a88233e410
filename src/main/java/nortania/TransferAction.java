/*
 * Decides how the differences of a folder comparison are transferred and opens the matching
 * dialog, passing it a task object that does the work once the user confirms. execute and
 * isEligible cast their argument to FolderComparison and delegate to runTransfer and
 * checkEligible. runTransfer takes one of three paths: a local-to-SFTP upload through a
 * DontShowAgainDialog and UploadTask, a single regular file through TargetFilePage and CopyTask,
 * or a directory-level copy, unpack or download through TargetDirPage and TransferTask. The host
 * and backend set in the constructor are read by those tasks.
 */
package nortania;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.function.Supplier;

import com.miratra.encoding.io.PathUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TransferAction extends AbstractFileOperation {
    /**
     * Shared with TransferTask, which logs user cancels and I/O failures here.
     */
    static final Logger logger = LoggerFactory.getLogger("copy");

    final MainPage host;
    final FileOperations backend;
    final Supplier pathSupplier;

    public TransferAction(FolderComparison browser, MainPage host, Session2 session) {
        super(browser);
        this.host = host;


        backend = session.getFileOperations();
        pathSupplier = session.getPathSupplier();
        init();
    }

    /**
     * Null when singleOrNull yields null or when the lone entry is a directory, so callers only
     * ever receive a single non-directory entry.
     */
    @Nullable
    public static FileEntry2 pickSingleFile(Set sourceFiles) {
        FileEntry2 sourceEntry = (FileEntry2) CollectionUtil.singleOrNull(sourceFiles);
        if (sourceEntry != null && sourceEntry.isDirectory()) {
            sourceEntry = null;
        }
        return sourceEntry;
    }

    /**
     * Only a lone source with a target that does not exist yet gives an entry, named after the
     * source's file name; e.g. a single /a/b.txt gives RemotePath.of("b.txt").
     */
    @Nullable
    public static RemotePath newEntryForMissingTarget(Set sourceFiles, Path target) {
        Path source = (Path) CollectionUtil.singleOrNull(sourceFiles);
        RemotePath entry = null;
        if (source != null && !Files.exists(target)) {
            entry = RemotePath.of(source.getFileName().toString());
        }
        return entry;
    }

    @Override
    protected boolean checkEligible(@NotNull FolderComparison browser) {
        // Adds to the base check that at least one difference exists, so the action is offered
        // only when there is something to transfer.
        return super.checkEligible(browser) && browser.getDifferenceCount() > 0;
    }


    protected void runTransfer(@NotNull FolderComparison browser) {
        Set sourceFiles = browser.getDifferences();
        // Returns before any error handler or dialog is created.
        if (sourceFiles.isEmpty()) {
            return;
        }

        Browser currentState = browser.getCurrent();
        Browser remoteState = browser.getOther();
        ArchiveItem currentItem = browser.getCurrentState();
        ArchiveItem otherItem = browser.getOtherState();

        LocalFileSystem currentFile = browser.getCurrentFile();
        // Created once here and handed to whichever task runs, so every path reports errors
        // through it.
        CopyErrorHandler errorHandler = host.createOperation("Copy");


        // Upload path: a local current side with an SFTP other side; returning right after the
        // dialog opens skips both paths below.
        if (currentFile != null && otherItem instanceof SftpFolder) {
            SftpFolder sftpArchive = (SftpFolder) otherItem;
            FileSource2 operation = currentItem.createCopyTarget();
            DontShowAgainDialog dialog = new DontShowAgainDialog(null,
                    "Upload",
                    "Upload " + sourceFiles.size() + " files/directories to the SFTP server?",
                    "This will upload the local files to the SFTP server.",
                    "Upload",
                    false,
                    host.getShell());
            dialog.open(new UploadTask(this, sftpArchive, errorHandler, operation, sourceFiles, currentState, remoteState));
            return;
        }
        // SFTP sources never take the single-file shortcut and fall through to the download
        // wording below.
        if (!(currentItem instanceof SftpFolder)) {
            FileEntry2 sourceEntry = pickSingleFile(sourceFiles);
            if (sourceEntry != null && currentFile != null && !Files.isRegularFile(currentFile.resolveEntry(sourceEntry))) {
                // neither a file nor a directory (such as a FIFO): the copy below leaves it out and tells of it
                sourceEntry = null;
            }
            if (sourceEntry != null) {
                Path currentPath;
                // Without a local file system, the entry name itself is parsed as the source path;
                // a null result ends without any dialog.
                if (currentFile != null) {
                    currentPath = currentFile.resolveEntry(sourceEntry);
                } else {
                    currentPath = PathUtil.parse(sourceEntry.getName());
                }
                if (currentPath == null) {
                    return;
                }
                Path remotePath;
                // Proposes the same entry under a local other side, otherwise the source path
                // itself.
                if (otherItem instanceof LocalFileSystem) {
                    LocalFileSystem remoteFolder = (LocalFileSystem) otherItem;
                    remotePath = remoteFolder.resolveEntry(sourceEntry);
                } else {
                    remotePath = currentPath;
                }
                TargetFilePage page = new TargetFilePage(currentPath,
                        remotePath,
                        "Copy",
                        "Copy file",
                        "Select the target file name or directory.",
                        "Copy",
                        host.getShell());

                page.open(new CopyTask(this, page, currentItem, sourceEntry, currentPath, currentState, errorHandler));
                return;
            }
        }


        // Reached for several entries, a directory, a non-regular single file, or an SFTP source.
        Path remotePath;
        if (otherItem instanceof LocalFileSystem) {
            LocalFileSystem remoteFolder = (LocalFileSystem) otherItem;
            remotePath = remoteFolder.requireRoot();
        } else {
            remotePath = PathFile.findLocalPath(otherItem);
        }
        FileSource2 operation = currentItem.createCopyTarget();
        String initiateText;
        String headerText;
        String actionString;
        // The verb follows the source kind and serves as operation name, page title start and
        // button text.
        if (currentItem instanceof PathFile) {
            initiateText = "Unpack";
            headerText = "Specify the target path where the unpacked files should be stored.";
            actionString = "Failed to unpack.";
        } else if (currentItem instanceof SftpFolder) {
            initiateText = "Download";
            headerText = "Specify the target path where the downloaded files should be stored.";
            actionString = "Failed to download.";
        } else {
            initiateText = "Copy";
            headerText = "Specify the target path where the copied files should be stored.";
            actionString = "Failed to copy.";
        }
        // Only a local source turns on validation in the directory page.
        boolean validating = currentItem instanceof LocalFileSystem;
        String tittleText;
        // E.g. one directory named docs gives "Copy directory 'docs'", while three entries give
        // "Copy 3 files".
        if (sourceFiles.size() == 1) {
            FileEntry2 sourceEntry = (FileEntry2) sourceFiles.iterator().next();
            tittleText = initiateText + " " + (sourceEntry.isDirectory() ? "directory" : "file") + " '" + sourceEntry.getName() + "'";
        } else {
            tittleText = initiateText + " " + sourceFiles.size() + " files";
        }
        TargetDirPage page = new TargetDirPage(operation.getBasePath(),
                remotePath,
                validating,
                initiateText,
                tittleText,
                headerText,
                initiateText,
                host.getShell());

        page.open(new TransferTask(this, page, initiateText, operation, sourceFiles, errorHandler, currentState, actionString));
    }



    /**
     * The overrides below cast their Object argument to FolderComparison, so any other type throws
     * ClassCastException.
     */
    @Override
    protected boolean isEligible(@NotNull final Object object) {
        return checkEligible((FolderComparison) object);
    }

    @Override
    protected void execute(@NotNull final Object browser) {
        runTransfer((FolderComparison) browser);
    }
}
