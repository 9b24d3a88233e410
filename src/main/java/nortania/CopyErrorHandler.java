/*
 * Callback interface that copy, move, delete, list and extract code calls when an operation fails
 * or needs a decision; it extends ScanCallback. Its methods come in three kinds: void
 * notifications that only report a failure, boolean queries whose answer the caller acts on, and
 * methods returning a non-null UserChoice for multi-way decisions. The caller passes the paths
 * involved and the caught exception, so one implementation can decide per operation and per path.
 */
package nortania;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CopyErrorHandler extends ScanCallback {

    void onRenameError(Path dst, Path src, IOException exception);

    void onListError(Path dir, IOException exception);

    boolean confirmOverwrite(@Nullable Path base, Path src);

    void onTargetIsDirectory(Path src, Path dst);

    void onCopyError(@NotNull Path dst, @NotNull Path src, IOException exception);

    boolean shouldSkipMoveError(@Nullable Path src, @NotNull Path dst, @NotNull IOException exception);

    void onDeleteError(@NotNull Path src, @NotNull Path dst, IOException exception);

    void onMoveError(Path src, Path dst, IOException exception);

    boolean shouldSkipCopyError(@NotNull Path dst, @NotNull Path src, @NotNull IOException exception);

    boolean shouldSkipDeleteError(Path src, IOException exception);

    boolean shouldSkipRead(@NotNull Path src, @NotNull IOException exception);

    boolean shouldSkipWrite(Path dst, IOException exception);

    /**
     * FilteredCopyVisitor.listFailed returns this answer unchanged to the tree walk when a
     * directory cannot be listed.
     */
    boolean shouldSkipList(Path dir, IOException exception);

    boolean shouldSkipCreateDirError(Path path, IOException exception);

    boolean shouldSkipException(@NotNull Path src, @NotNull Exception exception);

    /**
     * Must return a non-null choice even when the first path is null.
     */
    @NotNull UserChoice resolveConflict(@Nullable Path dphFile, @NotNull Path dst);

    @NotNull UserChoice onReadError(@NotNull Path path, @NotNull IOException ioe);

    void logDetail(String operation, String message);

    boolean shouldSkipEntry(String operation, String message, String name);

    boolean shouldSkipArchiveEntry(String dstPath, String name, String ioeErrorMsg);

    void onEntryError(Path file, String entryName);

    UserChoice onEntry(Path targetFile, RemotePath path);

    UserChoice onArchiveError(RemotePath path, IOException ioe);

    void onExtractError(String entryName, File target, IOException e);

    /**
     * The two flags describe the failed entry: whether it is a directory, and whether the failure
     * happened while reading rather than writing.
     */
    UserChoice onFailure(@NotNull Path path, boolean isDirectory, boolean read, @NotNull IOException e);
}
