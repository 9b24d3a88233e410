package nortania;

import java.io.File;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * The path text of a local directory, split into its segments: a click in the path field at an offset
 * selects the directory up to the end of that segment.
 */
final class PathItemLookup implements ItemLookup {
    private final String name;
    private final int rootLength;

    PathItemLookup(@NotNull Path root) {
        this.name = root.toString();
        Path fsRoot = root.getRoot();
        this.rootLength = fsRoot != null ? fsRoot.toString().length() : 0;
    }

    @Override
    public @NotNull String getName() {
        return name;
    }

    @Override
    public @NotNull ArchiveItem findItem(String path) {
        return LocalFileSystem.fromString(path);
    }

    @Override
    public int findIndex(int offset) {
        if (offset <= rootLength) {
            return rootLength;
        }
        int index = name.indexOf(File.separatorChar, offset);
        return index < 0 ? name.length() : index;
    }
}
