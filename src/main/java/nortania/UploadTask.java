package nortania;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Set;

/**
 * Uploads entries to an SFTP folder, either as a plain copy or as the upload step of a move.
 */
class UploadTask extends Task {


    UploadTask(TransferAction transferAction, SftpFolder sftpArchive, CopyErrorHandler reporter, FileSource2 operation, Set sourceFiles, Browser currentState, Browser remoteState) {
        // A null fileOps and movedFrom select the plain scanEntries path in execute.
        this(transferAction.host, transferAction.pathSupplier, null, null, sftpArchive, reporter, operation, sourceFiles, currentState, remoteState);
    }

    /**
     * The upload of a move: deletes the uploaded local files afterwards.
     */
    UploadTask(MoveAction moveAction, SftpFolder sftpArchive, CopyErrorHandler reporter, LocalFileSystem sourceFolder, Set sourceFiles, Browser currentState, Browser remoteState) {
        // For a move, the operation is the source folder's copy target. execute uses it only for
        // its name in the error log.
        this(moveAction.controller, moveAction.supplier, moveAction.fileSystem, sourceFolder, sftpArchive, reporter, sourceFolder.createCopyTarget(), sourceFiles, currentState, remoteState);
    }

    private UploadTask(MainPage host, java.util.function.Supplier pathSupplier, FileOperations fileOps, LocalFileSystem movedFrom, SftpFolder sftpArchive, CopyErrorHandler reporter, FileSource2 operation, Set sourceFiles, Browser currentState, Browser remoteState) {
        super();
        this.host = host;
        this.pathSupplier = pathSupplier;
        this.fileOps = fileOps;
        this.movedFrom = movedFrom;
        this.target = sftpArchive;
        this.reporter = reporter;
        this.operation = operation;
        this.files = sourceFiles;
        this.successHandler = currentState;
        this.finishHandler = remoteState;
    }

    final MainPage host;
    final java.util.function.Supplier pathSupplier;
    /** For a move: the file operations and the local folder whose uploaded entries are deleted; else null. */
    final FileOperations fileOps;
    final LocalFileSystem movedFrom;
    final SftpFolder target;
    final CopyErrorHandler reporter;
    final FileSource2 operation;
    final Set files;
    final Browser successHandler;
    final Browser finishHandler;

    @Override
    protected void execute() {
        host.runOperation("Upload", (progress, control) -> {
            try {
                // The copier is built on each run, with the path from pathSupplier read at that
                // moment.
                CopyVisitor copier = target.createCopier(progress, control, (Path) pathSupplier.get(), reporter);
                // a move deletes each local entry once it is uploaded; what is skipped stays
                if (movedFrom != null ? MoveAction.moveByCopying(movedFrom.resolveEntries(files), null, copier, fileOps, control, reporter)
                        : operation.scanEntries(files, copier, progress, control, reporter)) {
                    // Success refreshes both the local and the remote view.
                    return (state) -> {
                        successHandler.refresh();
                        finishHandler.refresh();
                    };

                }
            } catch (ArchiveException e) {
                TransferAction.logger.info("Interrupted by user");
            } catch (IOException e) {
                TransferAction.logger.error("Upload failed: " + operation.getName(), e);
                MessageDialogs.showError(null, "Upload", "The upload failed.", "Details: " + e.getMessage(), false, host.getShell());
            }
            // After a false result, a cancel or an I/O error, only the remote view is refreshed.
            return (state) -> {
                finishHandler.refresh();
            };
        });
    }

}
