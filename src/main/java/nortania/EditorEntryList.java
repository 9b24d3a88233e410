package nortania;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The items of an {@link ItemTable}: a list that tells its listeners, such as the table showing it, after each
 * change. After an item was changed in place, {@link #refresh} tells them.
 */
public final class EditorEntryList extends AbstractList<Object> {
    private final List<Object> items;
    private final List<Runnable> listeners = new ArrayList<>();

    public EditorEntryList(@NotNull Collection<?> items) {
        this.items = new ArrayList<>(items);
    }

    @Override
    public Object get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public Object set(int index, Object item) {
        final Object old = items.set(index, item);
        refresh();
        return old;
    }

    @Override
    public void add(int index, Object item) {
        items.add(index, item);
        modCount++;
        refresh();
    }

    @Override
    public Object remove(int index) {
        final Object old = items.remove(index);
        modCount++;
        refresh();
        return old;
    }

    /**
     * Tells the listeners that the items changed.
     */
    public void refresh() {
        for (Runnable listener : new ArrayList<>(listeners)) {
            listener.run();
        }
    }

    void addListener(@NotNull Runnable listener) {
        listeners.add(listener);
    }

    void removeListener(@NotNull Runnable listener) {
        listeners.remove(listener);
    }
}
