/*
 * Deletes a whole tree through FileOperations when passed to Files.walkFileTree. Each file is
 * deleted as it is visited, and each directory after its contents, so removal runs bottom-up.
 */
package nortania;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;

class DeleteVisitor extends SimpleFileVisitor {
    final FileOperations deleter;
    final SevenZipArchive archive;

    DeleteVisitor(SevenZipArchive archive, FileOperations deleter){
        this.archive = archive;
        this.deleter = deleter;
    }

    public FileVisitResult deleteFile(Path file, BasicFileAttributes attrs) throws IOException {
        deleter.delete(file);
        return super.visitFile(file, attrs);
    }

    /**
     * By this point all children are gone, so the directory is empty; the delete is tried even
     * when iteration failed, and super then rethrows a non-null e.
     */
    public FileVisitResult deleteDirectory(Path dir, IOException e) throws IOException {
        deleter.delete(dir);
        return super.postVisitDirectory(dir, e);
    }

    /**
     * The raw SimpleFileVisitor type makes the overrides take Object, so they cast to Path and
     * delegate.
     */
    @Override
    public FileVisitResult postVisitDirectory(Object object, IOException e) throws IOException {
        return deleteDirectory((Path)object, e);
    }

    @Override
    public FileVisitResult visitFile(Object object, BasicFileAttributes attrs) throws IOException {
        return deleteFile((Path)object, attrs);
    }
}
