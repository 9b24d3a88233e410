package nortania;

import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import org.jetbrains.annotations.NotNull;

/**
 * A file whose operating-system lock tells which copy of the program runs. The lock is held until the program
 * ends; the file itself stays on disk.
 */
public final class LockFile {

    private final Path path;
    private FileChannel channel;
    private FileLock lock;

    public LockFile(@NotNull Path path) {
        this.path = path;
    }

    /**
     * Tries to take the lock without waiting.
     *
     * @param create whether to create the file (and its directory) if it does not exist.
     * @return whether this program holds the lock now.
     */
    public synchronized boolean tryLock(boolean create) {
        if (lock != null && lock.isValid()) {
            return true;
        }
        try {
            if (create) {
                Files.createDirectories(path.toAbsolutePath().getParent());
            }
            if (channel == null || !channel.isOpen()) {
                channel = create
                        ? FileChannel.open(path, StandardOpenOption.CREATE, StandardOpenOption.WRITE)
                        : FileChannel.open(path, StandardOpenOption.WRITE);
            }
            lock = channel.tryLock();
            return lock != null;
        } catch (IOException | OverlappingFileLockException e) {
            LoggerFactory.getLogger("startup").warn("Could not lock " + path, e);
            return false;
        }
    }
}
