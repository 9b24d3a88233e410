/*
 * Adapts a LocalFileSystem as a FileSource2: it is named by its path string, uses its root as base
 * path, and turns requested FileEntry2 sets into real paths before handing them to
 * FileCopier.copyFiles.
 */
package nortania;

import java.nio.file.Path;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class LocalTransferrer implements FileSource2 {

    final LocalFileSystem source;

    LocalTransferrer(LocalFileSystem source) {
        this.source = source;
    }

    @Override
    public Path getBasePath() {
        return source.root;
    }

    @NotNull
    @Override
    public String getName() {
        String str = source.getPathString();
        return str;
    }

    @Override
    public boolean scanPaths(Set<FileEntry2> children, Path destination, FileOperations attributeSetter, ProgressMonitor progress, Cancellation cancel, CopyErrorHandler errorHandler) {
        Set<Path> matches = source.resolveEntries(children);
        // Builds its own FileCopier2 that writes under destination, with the target entry derived
        // from the matched paths.
        FileCopier2 copier = new FileCopier2(destination, attributeSetter, progress, cancel, errorHandler);
        RemotePath transferAction = TransferAction.newEntryForMissingTarget(matches, destination);
        return FileCopier.copyFiles(matches, transferAction, copier, cancel, errorHandler);
    }

    @Override
    public boolean scanEntries(Set<FileEntry2> entries, CopyVisitor visitor, ProgressMonitor progress, Cancellation cancel, CopyErrorHandler errorHandler) {
        // Reuses the caller's visitor and passes null where scanPaths passes a target entry.
        return FileCopier.copyFiles(source.resolveEntries(entries), null, visitor, cancel, errorHandler);
    }
}
