package nortania;

import java.util.Collection;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

/**
 * Iterates over the items of a collection and reports to a monitor how many of them have been passed: each item
 * takes an equal part of the whole progress. As a monitor itself, it shows the progress of the work on the current
 * item (the one last returned by {@link #next()}) within that item's part.
 */
public final class ProgressIterator<T> implements Iterator<T>, ProgressMonitor {

    private static final long STEPS = 1000L;

    @NotNull
    private final Iterator<T> items;

    private final int size;

    @NotNull
    private final ProgressMonitor monitor;

    /**
     * The index of the current item; -1 before the first one.
     */
    private int index = -1;

    public ProgressIterator(@NotNull Collection<T> items, @NotNull ProgressMonitor monitor) {
        this.items = items.iterator();
        this.size = items.size();
        this.monitor = monitor;
    }

    @Override
    public boolean hasNext() {
        if (items.hasNext()) {
            return true;
        }
        monitor.setProgress(size, size);
        return false;
    }

    /**
     * Returns the next item; the items before it count as done.
     */
    @Override
    public T next() {
        T item = items.next();
        index++;
        monitor.setProgress(index * STEPS, size * STEPS);
        return item;
    }

    @Override
    public void setText(String text) {
        monitor.setText(text);
    }

    /**
     * Shows how far the work on the current item is.
     */
    @Override
    public void setProgress(long done, long total) {
        long part = total > 0 ? STEPS * Math.min(done, total) / total : 0L;
        monitor.setProgress(Math.max(index, 0) * STEPS + part, size * STEPS);
    }
}
