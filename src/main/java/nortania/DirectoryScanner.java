/*
 * File tree visitor that records a FileStoreInfo for each directory directly under the walk's
 * root, appending each to the list the caller supplies. The root itself is entered. Any other
 * directory is recorded and its subtree skipped, so the scan stays one level deep. Unreadable
 * entries are passed over.
 */
package nortania;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.List;

class DirectoryScanner extends SimpleFileVisitor {
    final Path root;
    final List collected;

    DirectoryScanner(Path root, List collected) {
        this.root = root;
        this.collected = collected;
    }

    public FileVisitResult visitDirectory(Path dir, BasicFileAttributes attrs) {
        if ( dir == root ) {
            return FileVisitResult.CONTINUE;
        }
        else {
            FileStoreInfo info = new FileStoreInfo(dir);
            // The result of loadFileStore is not checked, so a directory whose sizes could not be
            // read is still added, with a free percentage of -1.
            info.loadFileStore();
            collected.add(info);
            return FileVisitResult.SKIP_SUBTREE;
        }
    }

    /**
     * Returning CONTINUE keeps one unreadable entry from stopping the whole scan.
     */
    public FileVisitResult onVisitFailed(Path path, IOException error) {
        return FileVisitResult.CONTINUE;
    }

    /**
     * The raw SimpleFileVisitor type hands over Object, so these overrides cast to Path and
     * delegate to the typed methods.
     */
    @Override
    public FileVisitResult visitFileFailed(Object file, IOException error) {
        return onVisitFailed((Path) file, error);
    }

    @Override
    public FileVisitResult preVisitDirectory(Object dir, BasicFileAttributes attrs) {
        return visitDirectory((Path) dir, attrs);
    }
}
