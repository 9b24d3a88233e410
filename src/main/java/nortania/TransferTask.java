/*
 * Runs a multi-entry copy, unpack or download once the target directory page is confirmed: execute
 * reads the chosen directory and starts a host operation whose body calls scanPaths. The body
 * returns a follow-up that refreshes both the current browser and the backend when scanPaths
 * returns true, but only the backend when it returns false or throws.
 */
package nortania;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Set;

class TransferTask extends Task {
    TransferTask(TransferAction transferAction, TargetDirPage page, String initiateText, FileSource2 operation, Set sourceFiles, CopyErrorHandler errorHandler, Browser currentState, String actionString) {
        super();
        this.owner = transferAction;
        this.dialog = page;
        this.actionName = initiateText;
        this.operation = operation;
        this.files = sourceFiles;
        this.reporter = errorHandler;
        this.callback = currentState;
        this.failureMessage = actionString;

    }


   final TransferAction owner;
   final TargetDirPage dialog;
   final String actionName;
   final FileSource2 operation;
   final Set files;
   final CopyErrorHandler reporter;
   final Browser callback;
   final String failureMessage;

   @Override
   protected void execute() {
        Path targetDir = dialog.getTargetDir();
        owner.host.runOperation(actionName, (progress, control) -> {
            try {
                if (operation.scanPaths(files, targetDir, owner.backend, progress, control, reporter)) {
                    return (state) -> {
                        callback.refresh();
                        owner.backend.refresh();
                    };
                }
            } catch (ArchiveException e) {
                TransferAction.logger.info("Interrupted by user");
            } catch (IOException e) {
                TransferAction.logger.error(actionName + " failed: " + operation.getName(), e);
                MessageDialogs.showError(null, actionName, failureMessage, "Details: " + e.getMessage(), false, owner.host.getShell());
            }
            return (state) -> {
                owner.backend.refresh();
            };
        });
    }
}
