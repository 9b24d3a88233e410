package nortania;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.file.DirectoryNotEmptyException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Runs a {@link DirectoryTake}: copies the files to the target side and deletes the target-only files, each under
 * the file's lock, and tells the model of each changed file so the compare thread analyses it again. At the end
 * the window is told to scan anew.
 */
public final class TakeTask {

    private static final Logger log = LoggerFactory.getLogger("nortania.directory.take");

    private final List<FileState> copies;
    private final List<FileState> deletions;
    private final DirectoryTake.Roots roots;
    private final Path targetDir;
    private final boolean keepSubdirs;
    private final SyncSpec spec;
    private final TaskContext context;

    TakeTask(@NotNull List<FileState> copies, @NotNull List<FileState> deletions, @NotNull DirectoryTake.Roots roots,
             @NotNull Path targetDir, boolean keepSubdirs, @NotNull SyncSpec spec, @NotNull TaskContext context) {
        this.copies = copies;
        this.deletions = deletions;
        this.roots = roots;
        this.targetDir = targetDir;
        this.keepSubdirs = keepSubdirs;
        this.spec = spec;
        this.context = context;
    }

    /**
     * Copies and deletes; stops at the first file that fails.
     *
     * @param startTime when the user started the take, for the log.
     */
    public void execute(long startTime, @NotNull ProgressMonitor monitor, @NotNull WindowBusy display) throws IOException {
        final long total = copies.size() + deletions.size();
        long done = 0;
        try {
            for (FileState state : copies) {
                final Path source = roots.getSource(state);
                final Path target = roots.getTarget(state);
                monitor.setText("Copying " + state.getDisplayPath());
                runLocked(state, () -> {
                    final Path parent = target.getParent();
                    if (parent != null) {
                        Files.createDirectories(parent);
                    }
                    Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
                });
                monitor.setProgress(++done, total);
            }
            for (FileState state : deletions) {
                final Path target = roots.getTarget(state);
                monitor.setText("Deleting " + state.getDisplayPath());
                runLocked(state, () -> {
                    Files.deleteIfExists(target);
                    if (!keepSubdirs) {
                        deleteEmptyParents(target);
                    }
                });
                monitor.setProgress(++done, total);
            }
            log.info("Take of " + copies.size() + " copies and " + deletions.size() + " deletions done in "
                    + (System.currentTimeMillis() - startTime) + " ms.");
        } finally {
            context.finished();
        }
    }

    private interface FileWork {
        void run() throws IOException;
    }

    private void runLocked(FileState state, FileWork work) throws IOException {
        try {
            spec.getTracker().lock(state);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            throw new InterruptedIOException("Take interrupted");
        }
        try {
            work.run();
            state.invalidate();
        } finally {
            spec.getTracker().unlock(state);
        }
        spec.getModel().notifyProcessed(state, true);
    }

    /**
     * Deletes the directories above the file that are empty now, up to (not including) the take's directory.
     */
    private void deleteEmptyParents(Path file) throws IOException {
        Path dir = file.getParent();
        while (dir != null && dir.startsWith(targetDir) && !dir.equals(targetDir)) {
            try {
                if (!Files.deleteIfExists(dir)) {
                    return;
                }
            } catch (DirectoryNotEmptyException ex) {
                return;
            }
            dir = dir.getParent();
        }
    }
}
