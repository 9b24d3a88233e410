/*
 * Supplies the extraction step of ExtractionBase for SFTP, downloading one remote file into the
 * temporary directory it is given through the owning folder's session.
 */
package nortania;

import java.io.IOException;
import java.nio.file.Path;

class SftpDownloadTask extends ExtractionBase {

    final SftpFolder owner;

    SftpDownloadTask(SftpFolder owner, RemotePath remotePath, FileEntry2 fentry, Path subdir, FileOperations attributeSetter) {
        super(remotePath, fentry, subdir, attributeSetter);
        this.owner = owner;
    }

    @Override
    protected void extractTo(Path tempDir, RemotePath remoteFile) throws IOException {
        owner.session.downloadFile(remoteFile, tempDir);
    }
}
