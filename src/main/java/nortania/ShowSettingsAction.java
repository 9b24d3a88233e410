package nortania;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * "Paste" (Edit menu, after Copy and Cut): copies the files of the clipboard into the current local directory, or
 * moves them there when they were cut in the File Manager.
 */
public final class ShowSettingsAction extends AbstractFileOperation<FolderComparison> {

    private static final String TITLE = "Paste";

    private final MainPage page;
    private final Session2 session;

    public ShowSettingsAction(@NotNull FolderComparison comparison, @NotNull MainPage page, @NotNull Session2 session) {
        super(comparison);
        this.page = page;
        this.session = session;
        init();
    }

    @Override
    protected boolean checkEligible(@NotNull FolderComparison comparison) {
        return super.checkEligible(comparison) && comparison.getLeftFile() != null;
    }

    @Override
    protected void execute(@NotNull FolderComparison comparison) {
        LocalFileSystem fileSystem = comparison.getLeftFile();
        if (fileSystem == null)
            return;
        Browser browser = comparison.getCurrent();
        Clipboard clipboard = new Clipboard(Display.getCurrent());
        String[] paths;
        try {
            paths = (String[]) clipboard.getContents(FileTransfer.getInstance());
        } finally {
            clipboard.dispose();
        }
        if (paths == null || paths.length == 0) {
            Display.getCurrent().beep();
            return;
        }

        CutCopyManager cutCopy = session.getCutCopyManager();
        boolean move = cutCopy.isCut() && cutCopy.isClipboardCurrent(paths);
        FileOperations fileOps = session.getFileOperations();
        Path targetDir = fileSystem.requireRoot();
        CopyErrorHandler errorHandler = page.createOperation(TITLE);
        page.runOperationIn(TITLE, browser, (monitor, cancellation) -> {
            for (int i = 0; i < paths.length && !cancellation.isCancelled(); i++) {
                Path source = Paths.get(paths[i]);
                Path target = targetDir.resolve(source.getFileName().toString());
                monitor.setText((move ? "Moving " : "Copying ") + source);
                monitor.setProgress(i, paths.length);
                try {
                    if (target.equals(source) || target.startsWith(source))
                        continue;
                    if (Files.exists(target, LinkOption.NOFOLLOW_LINKS) && !Files.isDirectory(target)
                        && !errorHandler.confirmOverwrite(source, target))
                        continue;
                    if (move)
                        fileOps.move(source, target, StandardCopyOption.REPLACE_EXISTING);
                    else
                        copyTree(source, target, fileOps);
                } catch (IOException e) {
                    LocalFileSystem.LOG.error("failed to paste " + source + " to " + target, e);
                    errorHandler.onCopyError(target, source, e);
                }
            }
            return result -> {
                if (move)
                    cutCopy.clear();
                browser.refresh();
            };
        });
    }

    private static void copyTree(@NotNull Path source, @NotNull Path target, @NotNull FileOperations fileOps)
        throws IOException {
        Files.walkFileTree(source, new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
                Path targetDir = target.resolve(source.relativize(dir).toString());
                if (!Files.isDirectory(targetDir))
                    fileOps.createDirectory(targetDir);
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                Path targetFile = target.resolve(source.relativize(file).toString());
                Files.copy(file, targetFile, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES,
                           LinkOption.NOFOLLOW_LINKS);
                fileOps.fireChanged(targetFile);
                return FileVisitResult.CONTINUE;
            }
        });
    }
}
