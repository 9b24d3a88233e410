/*
 * Rename command for the current entry of a folder comparison. It is eligible only when a current
 * diff exists and the current state is a local file system or an SFTP folder. execute opens the
 * dialog that fits that target and hands it a callback. For local paths, moveFile performs the
 * move and asks the error handler about directories, overwrites and failures.
 */
package nortania;

import java.io.IOException;
import java.nio.file.AccessDeniedException;
import java.nio.file.CopyOption;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.jetbrains.annotations.NotNull;

public final class RenameAction extends AbstractFileOperation<FolderComparison> {

    final MainPage options;
    final FileOperations fileOps;

    public RenameAction(FolderComparison folder, MainPage options, FileOperations fileOps) {
        super(folder);
        this.options = options;
        this.fileOps = fileOps;
        init();
    }

    @Override
    protected boolean checkEligible(@NotNull FolderComparison s) {
        if (!super.checkEligible(s)) {
            return false;
        }
        
        FileEntry2 diff = s.getCurrentDiff();
        if (diff == null) {
            return false;
        }
        ArchiveItem target = s.getCurrentState();
        
        return target instanceof LocalFileSystem || target instanceof SftpFolder;
    }
    
    /**
     * The diff is read again instead of relying on the earlier eligibility check. If it is gone,
     * or the target is neither supported type, nothing happens.
     */
    protected void execute(@NotNull FolderComparison s) {
        FileEntry2 diff = s.getCurrentDiff();
        if (diff == null) {
            return;
        }
        Browser browser = s.getCurrent();
        ArchiveItem target = s.getCurrentState();
        if (target instanceof LocalFileSystem) {
            renameFile(diff, (LocalFileSystem) target, browser, diff.getName());
        } else if (target instanceof SftpFolder) {
            renameDirectory(diff, (SftpFolder) target, browser);
        }
    }

    private void renameDirectory(FileEntry2 diff, SftpFolder target, Browser browser) {
        PathParameterEditor editor = new RenameInputDialog(this, 
                diff.isDirectory(), diff.getName(), browser, options, diff);
        editor.open(new RenameAction2(this, editor, browser, target, diff));
    }
    
    final void renameFile(FileEntry2 diff, LocalFileSystem target, Browser browser, 
            String oldName) {
        Path f = target.resolveEntry(diff);
        PathParameterEditor editor = new ExtensionAwareRenameDialog(this, diff.isDirectory(), oldName, browser, options, diff);
        editor.open(new RenameFileCallback(this, editor, f, diff, target, browser));
    }

    boolean moveFile(CopyErrorHandler handler, Path source, 
            Path target) {
        LocalFileSystem.LOG.debug("renaming " + source + " to " + target);
        // target equals source: go through an intermediate name
        if (target.equals(source)) {
            try {
                String prefix = source.getFileName() + "-rename-";
                Path tempFile;
                try {
                    // The temp file is created in the target's folder, so the first move lands on
                    // a unique name. That file already exists, which is why the move into it needs
                    // REPLACE_EXISTING.
                    tempFile = Files.createTempFile(
                        target.getParent(), prefix, null);
                } catch (AccessDeniedException ex) {
                    // If the folder refuses temp-file creation, a sibling named with the prefix
                    // plus a random long in hex is used instead, and the move into it is made
                    // without REPLACE_EXISTING.
                    Path intermediate = source.resolveSibling(
                            prefix + Long.toHexString(
                                new Random().nextLong()));
                    fileOps.move(source, intermediate);
                    fileOps.move(intermediate, target);
                    return true;
                }
                fileOps.move(source, tempFile, StandardCopyOption.REPLACE_EXISTING);
                fileOps.move(tempFile, target);
                return true;
            } catch (IOException ex) {
                LocalFileSystem.LOG.error("failed to rename " + source + " to " + target, ex);
                handler.onCopyError(source, target, ex);
                return false;
            }
        } else {
            List<CopyOption> options = new ArrayList<>(2);
            // ATOMIC_MOVE is always requested. On a file store that cannot move atomically, the
            // move throws AtomicMoveNotSupportedException, which is handled below like any
            // IOException.
            options.add(StandardCopyOption.ATOMIC_MOVE);
            // NOFOLLOW_LINKS makes a dangling link at the target count as existing. An existing
            // directory is refused, and an existing file is replaced only if the handler confirms
            // the overwrite.
            if (Files.exists(target, LinkOption.NOFOLLOW_LINKS)) {
                if (Files.isDirectory(target)) {
                    handler.onTargetIsDirectory(source, target);
                    return false;
                }
                if (handler.confirmOverwrite(source, target)) {
                    options.add(StandardCopyOption.REPLACE_EXISTING);
                } else {
                    return false;
                }
            }
            try {
                fileOps.move(source, target, options.toArray(new CopyOption[0]));
                return true;
            } catch (IOException ex) {
                LocalFileSystem.LOG.error("failed to rename " + source + " to " + target, ex);
                handler.onCopyError(source, target, ex);
                return false;
            }
        }
    }
}
