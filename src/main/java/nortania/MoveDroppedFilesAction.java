package nortania;

import java.nio.file.Path;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * "Move" in the popup of a drop in the file list, and Paste of cut files: moves the files and directories into the
 * target directory (the twin of {@link SyncTask}, which copies them).
 */
final class MoveDroppedFilesAction extends Action {
    private final MainPage page;
    private final Set<Path> sources;
    private final Path targetDir;
    private final FileOperations fileOps;

    MoveDroppedFilesAction(@NotNull MainPage page, @NotNull String text, @NotNull Set<Path> sources,
                           @NotNull Path targetDir, @NotNull FileOperations fileOps) {
        super(text);
        this.page = page;
        this.sources = sources;
        this.targetDir = targetDir;
        this.fileOps = fileOps;
    }

    @Override
    protected void execute() {
        final CopyErrorHandler errors = page.createOperation(getName());
        page.runOperation(getName(), (monitor, cancellation) -> {
            final FileCopier2 copier = new FileCopier2(targetDir, fileOps, monitor, cancellation, errors);
            MoveAction.moveFiles(sources, null, targetDir, copier, fileOps, cancellation, errors);
            return result -> {
                fileOps.refresh();
                page.refresh();
            };
        });
    }
}
