package nortania;

import java.nio.file.Path;

/**
 * After the target directory is chosen: unpacks the archive into it in the background, then reloads the pane.
 */
class UnpackCallback extends Task {
    final UnpackAction action;
    final TargetDirPage page;
    final Path archivePath;
    final Browser browser;

    UnpackCallback(UnpackAction action, TargetDirPage page, Path archivePath, Browser browser) {
        this.action = action;
        this.page = page;
        this.archivePath = archivePath;
        this.browser = browser;
    }

    @Override
    protected void execute() {
        Path targetPath = archivePath.resolveSibling(page.getTargetDir());
        CopyErrorHandler errorHandler = action.context.createOperation("Unpack");
        action.context.runOperationIn("Unpack", browser, (Operation) (monitor, cancellation) ->
            action.createUnpackTask(archivePath, targetPath, errorHandler, browser, monitor, cancellation));
    }
}
