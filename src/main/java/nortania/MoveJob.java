package nortania;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Moves (or renames) one file to the path chosen in the "Move" dialog. If that path is a directory, the file keeps
 * its name in it; an existing target is only replaced after the user confirmed it.
 */
final class MoveJob implements Operation {
    private final Path source;
    private final Path target;
    private final long size;
    private final LocalFileSystem sourceFolder;
    private final FileOperations fileOps;
    private final CopyErrorHandler errorHandler;

    /**
     * @param size         the size of the file, for the progress
     * @param sourceFolder the folder shown that holds the file; a renamed file is selected in it afterwards
     */
    MoveJob(@NotNull Path source, @NotNull Path target, long size, @NotNull LocalFileSystem sourceFolder,
            @NotNull FileOperations fileOps, @NotNull CopyErrorHandler errorHandler) {
        this.source = source;
        this.target = target;
        this.size = size;
        this.sourceFolder = sourceFolder;
        this.fileOps = fileOps;
        this.errorHandler = errorHandler;
    }

    @Override
    @Nullable
    public Callback run(@NotNull ProgressMonitor monitor, @NotNull Cancellation cancellation) {
        final Path actualTarget = Files.isDirectory(target) ? target.resolve(source.getFileName()) : target;
        if (actualTarget.equals(source) || cancellation.isCancelled()) {
            return null;
        }

        if (Files.exists(actualTarget, LinkOption.NOFOLLOW_LINKS)) {
            if (!errorHandler.confirmOverwrite(source, actualTarget)) {
                return null;
            }
            if (!new FileDeleter(fileOps).tryDelete(actualTarget, Files.isDirectory(actualTarget), false, errorHandler)) {
                return null;
            }
        }

        monitor.setText("Moving " + source.getFileName());
        boolean moved = false;
        try {
            // Files.move copies and deletes a file that goes to another file system
            fileOps.move(source, actualTarget);
            moved = true;
            monitor.setProgress(size, size);
        } catch (IOException e) {
            MoveAction.log.error("Failed to move " + source + " to " + actualTarget);
            errorHandler.shouldSkipCopyError(source, actualTarget, e);
        }

        final boolean selectTarget = moved && sourceFolder.requireRoot().equals(actualTarget.getParent());
        return progress -> {
            if (selectTarget) {
                sourceFolder.setPendingPath(actualTarget.getFileName().toString());
            }
            fileOps.refresh();
        };
    }
}
