/*
 * Receives the entries of a copy as the tree walk or the MIME parser reaches them, reports
 * progress, and does the actual stream, link and move work per entry.
 */
package nortania;

import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CopyVisitor {
    void onProgress(int total, int current);

    /**
     * Called by FilteredCopyVisitor.visitFile with the path already made relative to its filter.
     */
    boolean shouldVisitEntry(@NotNull RemotePath remotePath, BasicFileAttributes attrs);

    /**
     * EmlEntryCollector passes a null file, -1 as the unknown size and null attributes; a returned
     * ABORT stops its parsing.
     */
    @NotNull UserChoice processStream(@NotNull InputStream stream, @NotNull RemotePath path, @Nullable Path file, long size, @Nullable BasicFileAttributes attrs);

    boolean copyLink(@NotNull RemotePath path, @NotNull Path linkPath, @Nullable BasicFileAttributes attrs, @Nullable Path file);

    boolean shouldMoveEntry(@NotNull RemotePath remotePath, @NotNull RemotePath oldPath, BasicFileAttributes attrs);
}
