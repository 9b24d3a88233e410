package nortania;

import static nortania.UserChoice.ABORT;
import static nortania.UserChoice.OK;
import static nortania.UserChoice.SKIP;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The target of a copy into a folder on an SFTP server: creates the directories and uploads the local files there
 * through the folder's {@link SftpClient}. The paths it gets are relative to the folder. Links cannot be created
 * on the server: a link to a file is uploaded as the file it points to.
 */
final class SftpCopyVisitor implements CopyVisitor {

    @NotNull
    private final SftpFolder folder;

    @NotNull
    private final Cancellation cancel;

    @NotNull
    private final ProgressMonitor monitor;

    @NotNull
    private final CopyErrorHandler errorHandler;

    private int uploadedCount;

    private int totalCount = 1;

    SftpCopyVisitor(@NotNull SftpFolder folder, @NotNull Cancellation cancel, @NotNull ProgressMonitor monitor,
                    @NotNull CopyErrorHandler errorHandler) {
        this.folder = folder;
        this.cancel = cancel;
        this.monitor = monitor;
        this.errorHandler = errorHandler;
    }

    @Override
    public void onProgress(int directoryCount, int fileCount) {
        totalCount = Math.max(1, fileCount);
    }

    /**
     * Create the directory on the server, if it does not exist yet.
     *
     * @return whether to go on.
     */
    @Override
    public boolean shouldVisitEntry(@NotNull RemotePath path, BasicFileAttributes attrs) {
        if (cancel.isCancelled()) {
            return false;
        }
        RemotePath dir = resolve(path);
        monitor.setText("Creating directory " + dir.getPath());
        IOException error = run(() -> folder.session.createDirectory(dir));
        return error == null || errorHandler.shouldSkipCreateDirError(toPath(dir), error);
    }

    /**
     * Upload the local file (which the stream reads).
     */
    @NotNull
    @Override
    public UserChoice processStream(@NotNull InputStream stream, @NotNull RemotePath path, @Nullable Path file,
                                    long size, @Nullable BasicFileAttributes attrs) {
        return upload(path, file);
    }

    /**
     * Upload the file the link points to; a link to anything else is skipped if the user agrees.
     *
     * @return whether to go on.
     */
    @Override
    public boolean copyLink(@NotNull RemotePath path, @NotNull Path linkPath, @Nullable BasicFileAttributes attrs,
                            @Nullable Path file) {
        if (file != null && Files.isRegularFile(file)) {
            return upload(path, file) != ABORT;
        }
        return errorHandler.shouldSkipMoveError(file, toPath(resolve(path)),
            new IOException("Only links to files can be uploaded; this one points to " + linkPath + "."));
    }

    /**
     * Links cannot be created on the server: the link is skipped if the user agrees.
     *
     * @return whether to go on.
     */
    @Override
    public boolean shouldMoveEntry(@NotNull RemotePath path, @NotNull RemotePath target, BasicFileAttributes attrs) {
        return errorHandler.shouldSkipMoveError(null, toPath(resolve(path)),
            new IOException("Links can't be created on the SFTP-server."));
    }

    @NotNull
    private UserChoice upload(@NotNull RemotePath path, Path file) {
        if (cancel.isCancelled()) {
            return ABORT;
        }
        RemotePath target = resolve(path);
        Path targetPath = toPath(target);
        monitor.setText("Uploading " + target.getPath());

        boolean[] exists = new boolean[1];
        IOException error = run(() -> exists[0] = folder.session.getFileAttributes(target) != null);
        if (error == null && exists[0]) {
            UserChoice choice = errorHandler.onEntry(file, target);
            if (choice != OK) {
                return choice;
            }
            error = run(() -> folder.session.deleteFile(target));
        }
        if (error == null) {
            ProgressMonitor fileProgress = ProgressRange.of(monitor, uploadedCount, uploadedCount + 1, totalCount);
            error = run(() -> folder.session.uploadFile(file, target, fileProgress, cancel));
        }
        if (error != null) {
            SftpClient.LOG.error("Failed to upload " + file + " to " + target, error);
            if (!errorHandler.shouldSkipMoveError(file, targetPath, error)) {
                return ABORT;
            }
        }
        uploadedCount++;
        monitor.setProgress(Math.min(uploadedCount, totalCount), totalCount);
        return error == null ? OK : SKIP;
    }

    /**
     * Return the path on the server of the path relative to the folder.
     */
    @NotNull
    private RemotePath resolve(@NotNull RemotePath path) {
        return path.getParent() == null ? folder.remotePath : resolve(path.getParent()).resolve(path.getName());
    }

    @NotNull
    static Path toPath(@NotNull RemotePath path) {
        return Paths.get(path.toPathString());
    }

    /**
     * Run a call of the {@link SftpClient}; some of its calls throw their IOExceptions without declaring them.
     *
     * @return the IOException the call threw, or null.
     */
    @Nullable
    private static IOException run(@NotNull SftpCall call) {
        try {
            call.run();
            return null;
        } catch (Exception e) {
            if (e instanceof IOException) {
                return (IOException) e;
            }
            throw (RuntimeException) e;
        }
    }

    /**
     * A call of the {@link SftpClient}.
     */
    private interface SftpCall {
        void run() throws IOException;
    }
}
