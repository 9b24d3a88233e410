package nortania;

import java.util.Collection;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

/**
 * The items of a collection, for a for-each loop that reports to a monitor how many of them have been passed (see
 * {@link ProgressIterator}).
 */
public final class ProgressIterable<T> implements Iterable<T> {

    @NotNull
    private final Collection<T> items;

    @NotNull
    private final ProgressMonitor monitor;

    @NotNull
    public static <T> ProgressIterable<T> of(@NotNull Collection<T> items, @NotNull ProgressMonitor monitor) {
        return new ProgressIterable<>(items, monitor);
    }

    public ProgressIterable(@NotNull Collection<T> items, @NotNull ProgressMonitor monitor) {
        this.items = items;
        this.monitor = monitor;
    }

    @NotNull
    @Override
    public Iterator<T> iterator() {
        return new ProgressIterator<>(items, monitor);
    }
}
