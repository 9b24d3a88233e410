package nortania;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * After the Wipe Free Space question: fills the free space of the directory's disk with files of zeros until the
 * disk is full or the user aborts, then deletes them.
 */
class WipeCallback extends Task {
    private static final long MAX_FILE_SIZE = 1L << 30;

    final WipeAction action;
    final Browser browser;
    final Path directory;

    WipeCallback(WipeAction action, Browser browser, Path directory) {
        this.action = action;
        this.browser = browser;
        this.directory = directory;
    }

    @Override
    protected void execute() {
        action.context.runOperationIn("Wipe Free Space", browser, (Operation) (monitor, cancellation) -> {
            wipe(monitor, cancellation);
            return result -> browser.refresh();
        });
    }

    private void wipe(ProgressMonitor monitor, Cancellation cancellation) {
        byte[] zeros = new byte[WipeAction.bufferSizeOption.getValue() * 1024];
        List<Path> files = new ArrayList<>();
        long written = 0;
        try {
            boolean full = false;
            while (!full && !cancellation.isCancelled()) {
                Path file = Files.createTempFile(directory, "wipe-", ".tmp");
                files.add(file);
                try (OutputStream out = Files.newOutputStream(file)) {
                    for (long size = 0; size < MAX_FILE_SIZE && !cancellation.isCancelled(); size += zeros.length) {
                        out.write(zeros);
                        written += zeros.length;
                        monitor.setText("Wiped " + (written >> 20) + " MiB in " + directory);
                    }
                } catch (IOException e) {
                    // the disk is full
                    full = true;
                }
            }
            WipeAction.WIPE_KEY.info("Wiped " + written + " bytes in " + directory);
        } catch (IOException e) {
            WipeAction.WIPE_KEY.error("Failed to wipe free space in " + directory, e);
        } finally {
            for (Path file : files) {
                try {
                    Files.deleteIfExists(file);
                } catch (IOException e) {
                    WipeAction.WIPE_KEY.error("Failed to delete " + file, e);
                }
            }
        }
    }
}
