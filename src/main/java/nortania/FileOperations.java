package nortania;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * The changes the program makes to local files.
 */
public class FileOperations {

    /**
     * Learns of the files the program changed, on the thread that changed them.
     */
    public interface Listener {

        void pathChanged(@NotNull Path path);
    }

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(@NotNull Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(@NotNull Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Tells the listeners that the file at the path was created, written, changed or deleted.
     */
    protected void fireChanged(@NotNull Path path) {
        for (Listener listener : listeners) {
            listener.pathChanged(path);
        }
    }


    /**
     * @param size the expected size, or -1 if unknown
     */
    public OutputStream createOutput(Path path, long size) throws IOException {
        OutputStream out = Files.newOutputStream(path);
        fireChanged(path);
        return out;
    }

    /**
     * Removes a file that was not written completely.
     */
    public void discard(Path path) throws IOException {
        Files.deleteIfExists(path);
        fireChanged(path);
    }

    public void createDirectory(Path path) throws IOException {
        Files.createDirectories(path);
        fireChanged(path);
    }

    public void createLink(Path link, Path target) throws IOException {
        Files.createSymbolicLink(link, target);
        fireChanged(link);
    }

    /**
     * Deletes a file, a link or an empty directory.
     */
    public void delete(Path path) throws IOException {
        Files.delete(path);
        fireChanged(path);
    }

    public void setDosAttribute(Path path, String attribute, boolean value) throws IOException {
        Files.setAttribute(path, attribute, value, LinkOption.NOFOLLOW_LINKS);
        fireChanged(path);
    }

    public void setPosixPermissions(Path path, Set permissions) throws IOException {
        Files.setPosixFilePermissions(path, permissions);
        fireChanged(path);
    }

    public void setLastModifiedTime(Path path, FileTime time) throws IOException {
        Files.setLastModifiedTime(path, time);
        fireChanged(path);
    }
}
