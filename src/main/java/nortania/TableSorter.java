package nortania;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps the rows of a results table sorted by a key.
 */
public final class TableSorter {
    private TableSorter() {
    }

    /**
     * Sorts the rows of the table by the key from now on.
     * @param reverse whether to sort in the key's reverse order.
     */
    @SuppressWarnings("unchecked")
    public static void install(@NotNull ResultsTable table, @NotNull SortableColumn key, boolean reverse) {
        Comparator<Object> order = (Comparator<Object>) key;
        table.setComparator(reverse ? order.reversed() : order);
    }
}
