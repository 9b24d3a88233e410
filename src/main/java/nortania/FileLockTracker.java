package nortania;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps the files of a directory compare that a thread is working on, so that two threads (the compare thread and
 * a take, say) never work on the same file at once.
 */
public final class FileLockTracker {

    private final Set<FileState> locked = new HashSet<>();

    /**
     * Locks the file unless another holder has it; returns whether it was locked.
     */
    public synchronized boolean tryLock(@NotNull FileState state) {
        return locked.add(state);
    }

    /**
     * Waits until the file can be locked, then locks it.
     */
    public synchronized void lock(@NotNull FileState state) throws InterruptedException {
        while (!locked.add(state)) {
            wait();
        }
    }

    public synchronized void unlock(@NotNull FileState state) {
        locked.remove(state);
        notifyAll();
    }
}
