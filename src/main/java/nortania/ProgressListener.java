/*
 * Bridges sshj stream copying to a ProgressMonitor, checking for cancellation on every progress
 * report.
 */
package nortania;

import lombok.SneakyThrows;

import net.schmizz.sshj.common.StreamCopier;

class ProgressListener implements StreamCopier.Listener {

    private final ProgressMonitor monitor;
    private final Cancellation cancelToken;
    private long total;

    protected ProgressListener(ProgressMonitor monitor, Cancellation cancelToken) {
        this.monitor = monitor;
        this.cancelToken = cancelToken;
    }

    @SneakyThrows
    public void reportProgress(long transferred) {
        if(cancelToken.isCancelled()) {
            // Throwing out of the sshj callback stops the copy in progress.
            throw new ArchiveException();
        }
        // Only values below the size are shown; with size 100, a report of 100 leaves the monitor
        // at its last earlier value.
        if(transferred < total) {
            monitor.setProgress(transferred, total);
        }
    }

    public StreamCopier.Listener startFile(String name, RemotePath dir, long size) {
        this.total = size;
        return this;
    }
}
