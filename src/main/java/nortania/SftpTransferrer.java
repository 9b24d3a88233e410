/*
 * Exposes an SftpFolder as a FileSource2 whose name is the session description; it has no local
 * base path, so getBasePath returns null.
 */
package nortania;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class SftpTransferrer implements FileSource2 {

    final SftpFolder owner;

    SftpTransferrer(SftpFolder owner) {
        this.owner = owner;
    }

    @NotNull
    @Override
    public String getName() {
        String str = owner.session.describe();
        return str;
    }

    @Nullable
    @Override
    public Path getBasePath() {
        return null;
    }

    @Override
    public boolean scanPaths(Set<FileEntry2> children, Path subdir, FileOperations attributeSetter, ProgressMonitor progress, Cancellation cancel, CopyErrorHandler errorHandler) throws IOException {
        // All copying is delegated to the folder's copyTreeTo, with null passed in the slot after
        // the attribute setter.
        return owner.copyTreeTo(children, subdir, attributeSetter, null, progress, cancel, errorHandler);
    }
}
