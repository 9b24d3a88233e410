package nortania;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * Hands the events of a directory compare's files to its listeners: files found or changed by the scan, and files
 * whose analysis is done. Callable from any thread; the listeners pass work to the UI thread themselves.
 */
public final class FileStateModel {

    private final List<FileStateListener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(@NotNull FileStateListener listener) {
        listeners.add(listener);
    }

    public void removeListener(@NotNull FileStateListener listener) {
        listeners.remove(listener);
    }

    /**
     * Tells the listeners that the file was found (changed = false) or changed on disk (changed = true).
     */
    public void notifyAdded(@NotNull FileState state, boolean changed, boolean isDirectory) {
        for (FileStateListener listener : listeners) {
            listener.onFileAdded(state, changed, isDirectory);
        }
    }

    /**
     * Tells the listeners that the file's analysis is done, so its row shows the new state; {@code changed} asks
     * the analysing threads to look at the file again.
     */
    public void notifyProcessed(@NotNull FileState state, boolean changed) {
        notifyAdded(state, changed, false);
    }

    /**
     * Tells the listeners that the scan is done.
     */
    public void notifyIdle() {
        for (FileStateListener listener : listeners) {
            listener.onIdle();
        }
    }
}
