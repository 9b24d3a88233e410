/*
 * Sums the sizes of the regular files below each selected directory of the current local directory
 * and writes the sums into the entries. The paths are resolved before the background run starts.
 * The run walks each tree with Files.walkFileTree and collects a sum per directory in selection
 * order. The returned consumer then stores the sums with FileEntry2.setSize and repaints the
 * browser.
 */
package nortania;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * "Determine Directory Size": sums up the sizes of the files below the selected directories of the current local
 * directory and shows each sum in the directory's size column.
 */
public final class DirSizeAction extends AbstractTask2<FolderComparison> {

    private static final String TITLE = "Determine Directory Size";

    private final MainPage page;

    public DirSizeAction(@NotNull FolderComparison comparison, @NotNull MainPage page) {
        super(comparison);
        this.page = page;
        init();
    }

    @Override
    protected boolean isEligible(@NotNull FolderComparison comparison) {
        if (comparison.getCurrentFile() == null)
            return false;
        // Eligible as soon as one selected entry is a directory other than the parent link.
        for (FileEntry2 entry : comparison.getDifferences())
            if (entry.isDirectory() && !entry.isParentLink())
                return true;
        return false;
    }

    @Override
    protected void execute(@NotNull FolderComparison comparison) {
        LocalFileSystem fileSystem = comparison.getCurrentFile();
        if (fileSystem == null)
            return;
        // Paths are resolved here, before the background run, and the LinkedHashMap keeps the
        // selection order.
        Map<FileEntry2, Path> dirs = new LinkedHashMap<>();
        for (FileEntry2 entry : comparison.getDifferences())
            if (entry.isDirectory() && !entry.isParentLink())
                dirs.put(entry, fileSystem.resolveEntry(entry));
        if (dirs.isEmpty())
            return;

        Browser browser = comparison.getCurrent();
        page.runOperationIn(TITLE, browser, (monitor, cancellation) -> {
            Map<FileEntry2, Long> sizes = new LinkedHashMap<>();
            for (Map.Entry<FileEntry2, Path> dir : dirs.entrySet()) {
                monitor.setText("Scanning " + dir.getValue());
                // A one-element array lets the anonymous visitor add to a sum that a captured
                // local variable could not hold.
                long[] size = {0};
                try {
                    Files.walkFileTree(dir.getValue(), new SimpleFileVisitor<Path>() {
                        @Override
                        public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
                            // walkFileTree does not follow links by default, so a symbolic link is
                            // not a regular file here and its target is not counted. For example,
                            // files of 100 and 250 bytes give 350.
                            if (attrs.isRegularFile())
                                size[0] += attrs.size();
                            // TERMINATE ends this walk as soon as cancellation is seen.
                            return cancellation.isCancelled() ? FileVisitResult.TERMINATE : FileVisitResult.CONTINUE;
                        }

                        @Override
                        public FileVisitResult visitFileFailed(Path file, IOException exc) {
                            // Unreadable files, and directories that cannot be opened, are
                            // skipped, so the sum can be partial.
                            return FileVisitResult.CONTINUE;
                        }
                    });
                } catch (IOException e) {
                    // An error that stops the walk is only logged, and the sum counted so far is
                    // still stored below.
                    LocalFileSystem.LOG.warn("Could not scan " + dir.getValue(), e);
                }
                // On cancel, the current directory's partial sum is not stored, but the sums of
                // earlier directories are still applied.
                if (cancellation.isCancelled())
                    break;
                sizes.put(dir.getKey(), size[0]);
            }
            return result -> {
                // The sizes are applied in the returned consumer, after the walk, followed by a
                // repaint.
                sizes.forEach(FileEntry2::setSize);
                browser.updateAppearance();
            };
        });
    }
}
