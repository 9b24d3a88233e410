package nortania;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;

/**
 * Called by {@link ItemCounter#walk} for each entry of a local file tree. Each entry comes with its path in the
 * tree, which starts with the name of the walked root entry.
 */
public abstract class TreeVisitor {

    /**
     * A directory, before its contents.
     *
     * @return false to leave out the directory's contents
     */
    public boolean visitFile(Path path, RemotePath remotePath, BasicFileAttributes attrs) {
        return true;
    }

    /**
     * A file or a link (not followed).
     *
     * @return false to stop the walk
     */
    public boolean copyDirectory(Path path, RemotePath remotePath, BasicFileAttributes attrs) {
        return true;
    }

    /**
     * A directory whose contents could not be listed; they are left out.
     *
     * @return false to stop the walk
     */
    public boolean listFailed(Path path, IOException e) {
        return true;
    }

    /**
     * A directory, after its contents.
     *
     * @return false to stop the walk
     */
    public boolean enterDirectory(Path path) {
        return true;
    }
}
