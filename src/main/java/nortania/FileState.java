package nortania;

import java.io.IOException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A file of a directory compare: the pair of paths where it is or would be on the left and the right side, its
 * state, and the line counts of its changes once the compare thread has built them. Read and written by the UI
 * thread and the compare thread, so its state is guarded by the object's lock.
 */
public final class FileState implements CellValue {

    private final DirectoryNode parent;
    private final String name;
    private final Path leftPath;
    private final Path rightPath;

    private FileStatus status = FileStatus.UNKNOWN;
    private ContentKind contentKind = ContentKind.UNKNOWN;
    @Nullable
    private ChangeCounts changeInfo;
    private boolean sameExceptEol;
    @Nullable
    private Long pendingRefresh;

    public FileState(@NotNull DirectoryNode parent, @NotNull String name, @NotNull Path leftPath, @NotNull Path rightPath) {
        this.parent = parent;
        this.name = name;
        this.leftPath = leftPath;
        this.rightPath = rightPath;
    }

    @NotNull
    public DirectoryNode getParent() {
        return parent;
    }

    @NotNull
    public String getFileName() {
        return name;
    }

    /**
     * Writes the file's name.
     */
    @Override
    public void writeTo(@NotNull CellWriter writer) {
        writer.write(name);
    }

    /**
     * Returns the path relative to the compared roots, with '/' between the names.
     */
    @NotNull
    public String getDisplayPath() {
        final String dir = parent.getRelativePath();
        return dir.isEmpty() ? name : dir + "/" + name;
    }

    /**
     * The key the compare thread orders its queue by: files of a directory before those of its sub-directories.
     */
    @NotNull
    public String getSortKey() {
        return getDisplayPath();
    }

    @NotNull
    public Path getLeftPath() {
        return leftPath;
    }

    @NotNull
    public Path getRightPath() {
        return rightPath;
    }

    /**
     * Decides the state and the content kind of the file anew.
     */
    public void analyze(@NotNull FileAnalyzer analyzer) throws IOException {
        final FileStatus newStatus = analyzer.getStatus(leftPath, rightPath);
        final ContentKind newKind = analyzer.getContentKind(leftPath, rightPath);
        synchronized (this) {
            status = newStatus;
            contentKind = newKind;
            pendingRefresh = null;
        }
    }

    @NotNull
    public synchronized FileStatus getStatus() {
        return status;
    }

    @NotNull
    public synchronized ContentKind getContentKind() {
        return contentKind;
    }

    /**
     * Forgets what is known of the file's contents, so it is analysed again; the time of the request is kept
     * until then.
     */
    public synchronized void invalidate() {
        changeInfo = null;
        sameExceptEol = false;
        pendingRefresh = System.currentTimeMillis();
    }

    /**
     * Returns when the file was last invalidated and not analysed since, or null.
     */
    @Nullable
    public synchronized Long getPendingRefresh() {
        return pendingRefresh;
    }

    /**
     * Returns the line counts of the changes, or null while they are not built.
     */
    @Nullable
    public synchronized ChangeCounts getChangeInfo() {
        return changeInfo;
    }

    /**
     * Whether the files differ only in their line ends.
     */
    public synchronized boolean isSameExceptEol() {
        return sameExceptEol;
    }

    /**
     * Keeps the line counts of the changes; files that differ only in their line ends have no counts.
     */
    public synchronized void setChanges(@Nullable ChangeCounts changes, boolean sameExceptEol) {
        this.changeInfo = changes != null ? changes : new ChangeCounts(0, 0, 0);
        this.sameExceptEol = sameExceptEol;
    }

    @Override
    public String toString() {
        return getDisplayPath();
    }
}
