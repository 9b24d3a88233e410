package nortania;

import java.io.File;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * The path text of a folder, split into its segments: a click in the path field at an offset selects the folder up
 * to the end of that segment. This base resolves each segment as a local directory; a folder inside an archive
 * resolves the segments inside the archive itself ({@link DirectoryEntry}).
 */
public abstract class BaseDirectory implements ItemLookup {
    private final String name;
    private final int rootLength;

    protected BaseDirectory(@NotNull Path path) {
        this.name = path.toString();
        Path fsRoot = path.getRoot();
        this.rootLength = fsRoot != null ? fsRoot.toString().length() : 0;
    }

    @Override
    public @NotNull String getName() {
        return name;
    }

    @Override
    public final @NotNull ArchiveItem findItem(String path) {
        return resolveFolder(path);
    }

    /**
     * @param folderName the path text up to the end of the clicked segment
     */
    @NotNull
    public ArchiveItem resolveFolder(String folderName) {
        return LocalFileSystem.fromString(folderName);
    }

    /**
     * @return the offset of the separator that ends the segment at the offset (the root's own for the root), or the
     *     length for the last segment
     */
    @Override
    public int findIndex(int offset) {
        if (offset < rootLength) {
            return rootLength - 1;
        }
        int index = name.indexOf(File.separatorChar, offset);
        return index < 0 ? name.length() : index;
    }
}
