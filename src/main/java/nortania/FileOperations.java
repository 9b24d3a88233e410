package nortania;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.CopyOption;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * The changes the program makes to local files. Each change is noted; {@link #refresh()}, called when an operation
 * is done, tells the listeners of the files changed since the last refresh.
 */
public class FileOperations {

    /**
     * Learns of the files the program changed, on the thread that calls {@link #refresh()}.
     */
    public interface Listener {

        void pathChanged(@NotNull Path path);
    }

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final Set<Path> changedPaths = new LinkedHashSet<>();

    public void addListener(@NotNull Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(@NotNull Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Notes that the file at the path was created, written, changed or deleted; the listeners learn of it on the next
     * {@link #refresh()}.
     */
    protected void fireChanged(@NotNull Path path) {
        synchronized (changedPaths) {
            changedPaths.add(path);
        }
    }

    /**
     * Tells the listeners of the files changed since the last refresh.
     */
    public void refresh() {
        List<Path> paths;
        synchronized (changedPaths) {
            paths = new ArrayList<>(changedPaths);
            changedPaths.clear();
        }
        for (Path path : paths) {
            for (Listener listener : listeners) {
                listener.pathChanged(path);
            }
        }
    }

    /**
     * Tells the listeners that the file or directory at the path changed (such as how it is shown), together with
     * the files changed since the last refresh.
     */
    public void refresh(@NotNull Path path) {
        fireChanged(path);
        refresh();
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
     * Deletes the file if it exists, such as one that was not written completely or one to be replaced.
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
     * @param target the path the new hard link names, an existing file
     */
    public void createHardLink(Path link, Path target) throws IOException {
        Files.createLink(link, target);
        fireChanged(link);
    }

    /**
     * Moves or renames a file or directory, as {@link Files#move} does.
     */
    public void move(Path source, Path target, CopyOption... options) throws IOException {
        Files.move(source, target, options);
        fireChanged(source);
        fireChanged(target);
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

    /**
     * Sets the whole mode of the file: the read, write and execute bits and set-uid, set-gid and sticky.
     */
    public void setPermissions(Path path, int mode) throws IOException {
        Files.setAttribute(path, "unix:mode", mode);
        fireChanged(path);
    }

    public void setLastModifiedTime(Path path, FileTime time) throws IOException {
        Files.setLastModifiedTime(path, time);
        fireChanged(path);
    }
}
