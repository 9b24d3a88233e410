package nortania;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Set;

class UploadTask extends Task {


    UploadTask(TransferAction transferAction, SftpFolder sftpArchive, CopyErrorHandler reporter, FileSource2 operation, Set sourceFiles, Browser currentState, Browser remoteState) {
        super();
        this.owner = transferAction;
        this.target = sftpArchive;
        this.reporter = reporter;
        this.operation = operation;
        this.files = sourceFiles;
        this.successHandler = currentState;
        this.finishHandler = remoteState;
    }

    final TransferAction owner;
    final SftpFolder target;
    final CopyErrorHandler reporter;
    final FileSource2 operation;
    final Set files;
    final Browser successHandler;
    final Browser finishHandler;

    @Override
    protected void execute() {
        owner.host.runOperation("Upload", (progress, control) -> {
            try {
                if (operation.scanEntries(files, target.createCopier(progress, control, (Path) owner.pathSupplier.get(), reporter), progress, control, reporter)) {
                    return (state) -> {
                        successHandler.refresh();
                        finishHandler.refresh();
                    };

                }
            } catch (ArchiveException e) {
                TransferAction.logger.info("Interrupted by user");
            } catch (IOException e) {
                TransferAction.logger.error("Upload failed: " + operation.getName(), e);
                MessageDialogs.showError(null, "Upload", "The upload failed.", "Details: " + e.getMessage(), false, owner.host.getShell());
            }
            return (state) -> {
                finishHandler.refresh();
            };
        });
    }

}
