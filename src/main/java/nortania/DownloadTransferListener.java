/*
 * Transfer listener for SFTP downloads that names each file on a progress monitor before handing
 * off to the base progress tracking.
 */
package nortania;

import net.schmizz.sshj.common.StreamCopier;

class DownloadTransferListener extends ProgressListener {
    final ProgressMonitor progress;
    final SftpClient client;

    DownloadTransferListener(SftpClient client, ProgressMonitor progress, Cancellation cancellation, ProgressMonitor p) {
        super(progress, cancellation);
        this.client = client;
        this.progress = p;
    }

    @Override
    public StreamCopier.Listener startFile(String name, RemotePath path, long size) {
        // The shown text is the full remote path, the listed directory resolved with the file
        // name, escaped by Mnemonics.
        this.progress.setText(Mnemonics.escape("Downloading file " + path.resolve(name).toPathString()));
        return super.startFile(name, path, size);
    }
}
