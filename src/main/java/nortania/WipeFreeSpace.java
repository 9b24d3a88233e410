/*
 * Overwrites a directory's free space. It keeps creating temp files and writing the same buffer
 * into each until a write fails or the user cancels, then deletes every file it made and refreshes
 * the file system view. Filling reports progress from 0 to 9 of 10, scaled by the free gigabytes
 * measured at the start, and deletion reports from 9 to 10.
 */
package nortania;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

class WipeFreeSpace extends Task {
    final Browser window;
    final Path directory;
    final WipeAction app;

    WipeFreeSpace(WipeAction app, Browser window, Path directory){
        this.app = app;
        this.window = window;
        this.directory = directory;
    }

    @Override
    protected void execute() {
        app.context.runOperationIn("Wipe Free Space", window, (ProgressMonitor status, Cancellation cancellation) -> {
            var files = new ArrayList<Path>();

            // The option is in KiB; with a value of 1024 the buffer is 1 MiB and a 1 GiB file
            // takes 1024 writes.
            var buffer = new byte[1024*WipeAction.bufferSizeOption.getValue()];
            // Each file receives up to step bytes; 1 GiB still fits in an int.
            var step = 1024*1024*1024; //1GB
            var totalGigabytes = 0;
            try {
                // Free space in whole GiB; if it cannot be read it stays 0 and per-file progress
                // is not shown.
                totalGigabytes = (int) (Files.getFileStore(directory).getUnallocatedSpace() /1024/1024/1024);
            } catch (IOException e) {
                WipeAction.WIPE_KEY.warn("failed to determine free space", e);
            }
            var progress = ProgressRange.of(status, 0L, 9L, 10L);
            var deletionProgress = ProgressRange.sub(status, 9L, 10L);

            // fill the free space with temp files until writing fails
            outer:
            while(true) {
                Path file;
                try {
                    file = Files.createTempFile(directory, "wipe" + files.size() + ".", ".$$$");
                } catch (IOException e) {
                    WipeAction.WIPE_KEY.info("Error creating temp file", e);
                    break;
                }
                files.add(file);
                if(totalGigabytes>0){
                    // Capped at total-1 so the bar stops short of the end while filling continues;
                    // with 50 GiB free, file 60 still shows 49/50.
                    progress.setProgress(Math.min(files.size(), totalGigabytes-1), totalGigabytes);
                }

                try(var out = Files.newOutputStream(file)) {
                    for(int i=0; i<step/buffer.length; i++) {
                        if(cancellation.isCancelled()) break outer;
                        // Shows the percentage written within the current file.
                        status.setText("Writing file "+ files.size()+": "+(100*(i+1)/(step/buffer.length))+"%");
                        try {
                            out.write(buffer);
                            out.flush();
                        } catch (IOException e) {
                            WipeAction.WIPE_KEY.info("Error writing temp file - for full disk this is expected", e);
                            // A failed write halves step, and the smaller size also applies to
                            // later files. A new file is started only if this file already took a
                            // write and the halved step still holds at least four buffers. With a
                            // 1 MiB buffer, step shrinks down to 4 MiB and the next failure (2
                            // MiB, two buffers) ends filling.
                            step/=2;
                            if(i!=0 && step/buffer.length>=4){
                                continue outer;
                            }
                            break outer;
                        }
                    }
                } catch (IOException e) {
                    WipeAction.WIPE_KEY.info("Error opening temp file", e);
                    break;
                }
            }

            status.setText(Texts.get("Deleting temp files"));
            // A failed delete is logged and the loop moves on, so one error does not leave the
            // other files behind.
            for(Path file : (Iterable<Path>) new ProgressIterable(files, deletionProgress)) {
                WipeAction.WIPE_KEY.info("delete temp file " + file);
                try {
                    app.fileSystem.delete(file);
                } catch (IOException e) {
                    WipeAction.WIPE_KEY.error("Deleting temp file failed " + file, e);
                }
            }

            // Returns a follow-up action that refreshes the file system after the operation.
            return (response)->app.fileSystem.refresh();
        });
    }
}
