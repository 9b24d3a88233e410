/*
 * Keeps a list of change listeners and calls each one's contextChanged when fireChanged runs, in
 * the order they were added.
 */
package nortania;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * A model that tells its listeners when it changes.
 */
public abstract class ObservableModel {
    /**
     * Copy-on-write, so a listener may add or remove listeners during fireChanged; the running
     * loop sees the list as it was when it began.
     */
    private final List<ContextChangeListener> listeners = new CopyOnWriteArrayList<>();

    protected ObservableModel() {
    }

    public void addListener(@NotNull ContextChangeListener listener) {
        listeners.add(listener);
    }

    public void removeListener(@NotNull ContextChangeListener listener) {
        listeners.remove(listener);
    }

    public void fireChanged() {
        for (ContextChangeListener listener : listeners) listener.contextChanged();
    }
}
