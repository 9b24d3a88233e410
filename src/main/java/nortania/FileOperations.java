package nortania;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.Set;

/**
 * The changes the program makes to local files.
 */
public class FileOperations {

    /**
     * @param size the expected size, or -1 if unknown
     */
    public OutputStream createOutput(Path path, long size) throws IOException {
        return Files.newOutputStream(path);
    }

    /**
     * Removes a file that was not written completely.
     */
    public void discard(Path path) throws IOException {
        Files.deleteIfExists(path);
    }

    public void createDirectory(Path path) throws IOException {
        Files.createDirectories(path);
    }

    public void createLink(Path link, Path target) throws IOException {
        Files.createSymbolicLink(link, target);
    }

    /**
     * Deletes a file, a link or an empty directory.
     */
    public void delete(Path path) throws IOException {
        Files.delete(path);
    }

    public void setDosAttribute(Path path, String attribute, boolean value) throws IOException {
        Files.setAttribute(path, attribute, value, LinkOption.NOFOLLOW_LINKS);
    }

    public void setPosixPermissions(Path path, Set permissions) throws IOException {
        Files.setPosixFilePermissions(path, permissions);
    }

    public void setLastModifiedTime(Path path, FileTime time) throws IOException {
        Files.setLastModifiedTime(path, time);
    }
}
