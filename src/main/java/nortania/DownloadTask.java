package nortania;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Set;

/**
 * The download of a move from an SFTP folder: downloads the entries into the target folder the page asks for;
 * each file is deleted on the server once it is downloaded, then the directories (SftpFolder.copyTo).
 */
final class DownloadTask extends Task {
    private final MoveAction action;
    private final TargetDirPage page;
    private final SftpFolder folder;
    private final Set entries;
    private final CopyErrorHandler reporter;
    private final Browser refresher;

    DownloadTask(MoveAction action, TargetDirPage page, SftpFolder folder, Set entries, CopyErrorHandler reporter,
        Browser refresher) {
        this.action = action;
        this.page = page;
        this.folder = folder;
        this.entries = entries;
        this.reporter = reporter;
        this.refresher = refresher;
    }

    @Override
    protected void execute() {
        Path targetDir = page.getTargetDir();
        action.controller.runOperation("Move (Download)", (progress, control) -> {
            try {
                if (folder.copyTo(entries, targetDir, action.fileSystem, progress, control, reporter)) {
                    return (state) -> {
                        refresher.refresh();
                        action.fileSystem.refresh();
                    };
                }
            } catch (ArchiveException e) {
                MoveAction.log.info("Interrupted by user");
            } catch (IOException e) {
                MoveAction.log.error("Download failed: " + folder.getPathString(), e);
                MessageDialogs.showError(null, "Download", "Failed to download.", "Details: " + e.getMessage(), false,
                    action.controller.getShell());
            }
            return (state) -> action.fileSystem.refresh();
        });
    }
}
