/*
 * Holds the free-space percentage of one path and, on Windows, a store label, both filled by
 * loadFileStore from the path's FileStore.
 */
package nortania;

import java.io.IOException;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.Nullable;

public final class FileStoreInfo {
    private final Path path;
    private String storeName;
    /**
     * Stays -1 until loadFileStore succeeds, and keeps that value on every failure.
     */
    private int freePercent = -1;

    FileStoreInfo(Path path) {
        this.path = path;
    }

    public Path getPath() {
        return path;
    }

    @Nullable
    public String getStoreName() {
        return storeName;
    }

    public int getFreePercent() {
        return freePercent;
    }

    final boolean loadFileStore() {
        FileStore fileStore;
        try {
            fileStore = Files.getFileStore(path);
        }
        catch(IOException error) {
            LocalFileSystem.LOG.warn("Failed to read file store of " + path);
            return false;
        }

        if ( Platform.isWindows() ) {
            // Network paths get a fixed label instead of the store's own name. On other platforms
            // the name is null.
            storeName = NetworkPaths.isNetworkPath(path) ? "Network share" : fileStore.name();
        }
        else {
            storeName = null;
        }
        try {
            long free = fileStore.getUsableSpace();
            long total = fileStore.getTotalSpace();
            // A zero total would divide by zero, so such a store keeps -1 and the method reports
            // failure.
            if ( total == 0L ) {
                return false;
            }
            // Integer division truncates: 250 free of 1000 gives 25, and 999 of 1000 gives 99, so
            // the result is 100 only when free equals total.
            freePercent = (free == total) ? 100 : (int) (free * 100L / total);
            return true;
        }
        catch(IOException error) {
            LocalFileSystem.LOG.warn("Failed to read file store sizes for " + path);
            return false;
        }
    }
}
