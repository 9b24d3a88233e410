package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * A column that shows a number of each element (a size, a time), compared by the number.
 */
public abstract class NumericColumn<T> extends TextColumn<T> {

    protected NumericColumn(@NotNull String title) {
        super(title);
    }

    /** The number of the element. */
    protected abstract long longValueOf(T element);

    /** The number of the element as shown. */
    @NotNull
    public abstract String textOf(@NotNull T element);

    @Override
    public String getValue(@NotNull T element) {
        return textOf(element);
    }

    /**
     * Compares two elements by their numbers, smaller first if ascending.
     */
    public int compare(@NotNull T a, @NotNull T b, boolean ascending) {
        int result = Long.compare(longValueOf(a), longValueOf(b));
        return ascending ? result : -result;
    }
}
