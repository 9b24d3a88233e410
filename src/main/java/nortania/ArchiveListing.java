package nortania;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The entries of a folder as {@link ArchiveItem#scanTree()} read them, with the entry to select and, for local
 * folders, the space of the file store.
 */
public final class ArchiveListing {
    private final List<FileEntry2> entries;
    @Nullable
    private final FileEntry2 selection;
    private long freeSpace = -1L;
    private long totalSpace = -1L;

    public ArchiveListing(@NotNull List<FileEntry2> entries, @Nullable FileEntry2 selection) {
        this.entries = entries;
        this.selection = selection;
    }

    @NotNull
    public List<FileEntry2> getEntries() {
        return entries;
    }

    /**
     * @return the entry to select after listing, or null
     */
    @Nullable
    public FileEntry2 getSelection() {
        return selection;
    }

    public void setSpace(long freeSpace, long totalSpace) {
        this.freeSpace = freeSpace;
        this.totalSpace = totalSpace;
    }

    /**
     * @return the usable bytes, or -1 if unknown
     */
    public long getFreeSpace() {
        return freeSpace;
    }

    /**
     * @return the total bytes, or -1 if unknown
     */
    public long getTotalSpace() {
        return totalSpace;
    }
}
