/*
 * Maps remote paths onto a local root: the root path is returned for the root itself, and any
 * other path is resolved inside it by RemotePath.resolveIn.
 */
package nortania;

import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public final class PathResolver {

    private final Path root;

    public PathResolver(@NotNull Path root) {
        this.root = root;
    }

    @NotNull
    public Path resolve(@NotNull RemotePath path) {
        if (path.isRoot()) {
            return root;
        }

        return RemotePath.resolveIn(root, path);
    }

    /**
     * Checks the file system at call time, not when the resolver was created.
     */
    public boolean isDirectory() {
        return Files.isDirectory(root);
    }

}
