/*
 * Tree-walk visitor that gives every visited file and its attributes to a consumer and shows each
 * directory, relative to the root, in the progress indicator. It checks the cancel flag before
 * each file and each directory. Cancellation surfaces as SearchAbortedException, which escapes
 * Files.walkFileTree and ends the walk.
 */
package nortania;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.function.BiConsumer;

class SearchFileVisitor extends SimpleFileVisitor<Path> {
    final BiConsumer consumer;
    final Path root;
    final ProgressIndicator progress;
    final Cancellation cancelFlag;
    
    SearchFileVisitor(BiConsumer consumer, Path path, ProgressIndicator progress, 
            Cancellation cancelFlag) {
        this.consumer = consumer;
        this.root = path;
        this.progress = progress;
        this.cancelFlag = cancelFlag;
    }

    @Override
    public FileVisitResult visitFile(Path path, BasicFileAttributes attributes) throws SearchAbortedException {
        checkCancelled();
        consumer.accept(path, attributes);
        return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult visitFileFailed(Path path, IOException ex) {
        // An unreadable entry is logged and skipped, so one failure does not end the search. The
        // exception itself is discarded.
        LocalFileSystem.LOG.warn("search - ignored " + path);
        return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult preVisitDirectory(Path path, BasicFileAttributes attributes) throws IOException {
        checkCancelled();
        // The root relativizes to an empty path, so the progress text is blank while the top
        // directory is being entered.
        Path relative = root.relativize(path);
        progress.setText(relative.toString());
        return super.preVisitDirectory(path, attributes);
    }

    private void checkCancelled() throws SearchAbortedException {
        if (cancelFlag.isCancelled()) {
            throw new SearchAbortedException();
        }
    }
}
