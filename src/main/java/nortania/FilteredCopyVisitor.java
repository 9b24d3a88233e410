/*
 * Tree-walk visitor that narrows a walk to the part under a filter path and forwards entries to a
 * CopyVisitor, sending failures to a CopyErrorHandler. With a FileDeleter present, each entry
 * copied with an OK result and each entered directory is also handed to tryDelete, so a move
 * removes the sources as it goes. Every path given to the CopyVisitor is relative to the filter.
 */
package nortania;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;

class FilteredCopyVisitor extends TreeVisitor {
    /**
     * May be null, in which case paths are passed through unchanged and nothing is filtered out.
     */
    final RemotePath filter;

    final CopyVisitor visitor;

    final CopyErrorHandler errorHandler;

    final FileDeleter listener;

    FilteredCopyVisitor(final RemotePath filter, final CopyVisitor visitor, final CopyErrorHandler errorHandler, final FileDeleter listener) {
        this.filter = filter;
        this.visitor = visitor;
        this.errorHandler = errorHandler;
        this.listener = listener;
    }

    @Override
    public boolean visitFile(final Path path, RemotePath remotePath, final BasicFileAttributes attrs) {
        if (filter != null) {
            // relativize returns null for paths outside the filter, which are skipped; ROOT means
            // the filter path itself, which is always visited without asking the visitor.
            remotePath = remotePath.relativize(filter);
            if (remotePath == null) {
                return false;
            }
            if (remotePath == RemotePath.ROOT) {
                return true;
            }
        }

        return visitor.shouldVisitEntry(remotePath, attrs);
    }

    @Override
    public boolean copyDirectory(final Path path, RemotePath remotePath, final BasicFileAttributes attrs) {
        if (filter != null) {
            remotePath = remotePath.relativize(filter);
            if (remotePath == null) {
                return false;
            }
        }

        final UserChoice choice = FileCopier.copyEntry(path, remotePath, attrs, visitor, errorHandler);
        // OK leads to tryDelete when a deleter is present, otherwise true; any other non-ABORT
        // choice continues with true; ABORT returns false.
        return choice == UserChoice.OK ? listener != null ? listener.tryDelete(path, false, true, errorHandler) : true : choice != UserChoice.ABORT;
    }

    @Override
    public boolean listFailed(final Path path, final IOException e) {
        return errorHandler.shouldSkipList(path, e);
    }

    @Override
    public boolean enterDirectory(final Path path) {
        // Without a deleter the base-class behaviour applies.
        return listener != null ? listener.tryDelete(path, true, true, errorHandler) : super.enterDirectory(path);
    }
}
