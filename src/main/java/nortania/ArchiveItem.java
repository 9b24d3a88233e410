package nortania;

import java.io.FileNotFoundException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A folder a File Manager pane can show: a local directory, an SFTP folder, or a folder inside an archive or mail file.
 */
public interface ArchiveItem {

    /**
     * The entry with this name or path is selected by the next {@link #scanTree()}.
     */
    void setPendingPath(@NotNull String path);

    /**
     * Reads the entries of the folder, with the parent link ("..") if it has a parent.
     */
    @NotNull
    ArchiveListing scanTree() throws FileNotFoundException;

    /**
     * @return the copy source of an entry; the caller releases it
     */
    @NotNull
    CopyStrategy wrapEntry(FileEntry2 entry);

    /**
     * @return the path shown in the pane's path field
     */
    @NotNull
    String getPathString();

    /**
     * @return the path of an entry as shown to the user
     */
    String resolveEntryPath(FileEntry2 entry);

    default boolean hasParent() {
        return getParent() != null;
    }

    @Nullable
    ArchiveItem getParent();

    /**
     * @return the folder of a directory entry, or the parent for the parent link
     */
    ArchiveItem forEntry(FileEntry2 entry);

    /**
     * @return the segments of the path text, for the path field
     */
    @NotNull
    ItemLookup newView();

    /**
     * @return the target for copying files into this folder
     */
    @NotNull
    FileSource2 createCopyTarget();

    /**
     * Called when the pane leaves this folder for the next one, so that the folder can release what the next one
     * does not share (an SFTP folder closes its connection).
     */
    default void switchTo(@Nullable ArchiveItem next) {
    }

    /**
     * @return the local path of the folder (for archives, of the archive file)
     */
    @NotNull
    Path requireRoot();
}
