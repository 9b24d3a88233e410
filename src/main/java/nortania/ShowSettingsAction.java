/*
 * Pastes file paths from the system clipboard into the comparison's current local directory. The
 * action is eligible only while a current file exists. Execution reads the clipboard's file list,
 * beeps if it is empty, and then either moves or copies. It moves only when the session's cut/copy
 * manager reports a cut of exactly these paths; otherwise it copies through a SyncTask.
 */
package nortania;

import java.nio.file.Path;
import java.util.Set;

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
        return super.checkEligible(comparison) && comparison.getCurrentFile() != null;
    }

    @Override
    protected void execute(@NotNull FolderComparison comparison) {
        LocalFileSystem fileSystem = comparison.getCurrentFile();
        // Repeats the eligibility check's null test, because execute reads getCurrentFile again.
        if (fileSystem == null)
            return;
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
        // Paths cut earlier but replaced on the clipboard since then are copied, not moved.
        boolean move = cutCopy.isCut() && cutCopy.isClipboardCurrent(paths);
        Path targetDir = fileSystem.requireRoot();
        Set<Path> sources = ExternalFileDrop.pathsInto(paths, targetDir);
        FileOperations fileOps = session.getFileOperations();
        if (move) {
            // The cut state is cleared before the move starts.
            cutCopy.clear();
            new MoveDroppedFilesAction(page, TITLE, sources, targetDir, fileOps).perform();
        } else {
            new SyncTask(page, TITLE, sources, targetDir, fileOps).perform();
        }
    }
}
