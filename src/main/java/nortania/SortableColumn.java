package nortania;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A sort key of table rows by a name of each element, ignoring case; rows without a name come first.
 */
public abstract class SortableColumn<T> implements Comparator<T> {
    private final boolean descending;

    protected SortableColumn(boolean descending) {
        this.descending = descending;
    }

    /**
     * The name the element is sorted by, or null if it has none.
     */
    @Nullable
    protected abstract String nameOf(@NotNull T element);

    public final boolean isDescending() {
        return descending;
    }

    @Override
    public int compare(T a, T b) {
        String x = nameOf(a);
        String y = nameOf(b);
        int result;
        if (x == null || y == null) {
            result = x == null ? (y == null ? 0 : -1) : 1;
        } else {
            result = String.CASE_INSENSITIVE_ORDER.compare(x, y);
            if (result == 0) result = x.compareTo(y);
        }
        return descending ? -result : result;
    }
}
