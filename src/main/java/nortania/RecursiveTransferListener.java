/*
 * Follows sshj recursive transfers, tracking the current remote directory as each directory() call
 * returns a child listener, while all levels share one ProgressListener.
 */
package nortania;

import net.schmizz.sshj.common.StreamCopier;
import net.schmizz.sshj.xfer.TransferListener;

class RecursiveTransferListener implements TransferListener {

    private final ProgressListener progress;
    private final RemotePath dir;

    public RecursiveTransferListener(ProgressListener progress) {
        this(RemotePath.ROOT, progress);
    }

    private RecursiveTransferListener(RemotePath dir, ProgressListener progress) {
        this.progress = progress;
        this.dir = dir;
    }

    @Override
    public TransferListener directory(String name) {
        // Returns a fresh instance so the parent keeps its own dir when the transfer climbs back
        // out.
        return new RecursiveTransferListener(dir.resolve(name), progress);
    }

    @Override
    public StreamCopier.Listener file(String name, long size) {
        return progress.startFile(name, dir, size);
    }
}
