package nortania;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * A column that shows a path of each element; paths are compared by their names one level after the other
 * (ignoring case), so that a folder's entries come right after it.
 */
public abstract class HierarchicalColumn<T> extends TextColumn<T> {

    protected HierarchicalColumn(@NotNull String title) {
        super(title);
    }

    /** Writes the cell of the element (a path as shown, e.g. relative to the searched folder). */
    protected abstract void writeParentPath(@NotNull T element, @NotNull CellWriter writer);

    /** The full path of the element, which the column compares. */
    public abstract String textOf(@NotNull T element);

    @Override
    public String getValue(@NotNull T element) {
        return textOf(element);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void writeCell(@NotNull Object element, @NotNull CellWriter writer) {
        writeParentPath((T) element, writer);
    }

    public int compare(@NotNull T a, @NotNull T b, boolean ascending) {
        return compareValues(a, b, ascending);
    }

    /**
     * Compares the paths of two elements level by level, a parent before its children.
     */
    protected final int compareValues(@NotNull T a, @NotNull T b, boolean ascending) {
        String[] x = split(textOf(a));
        String[] y = split(textOf(b));
        int result = 0;
        for (int i = 0; i < Math.min(x.length, y.length) && result == 0; i++) {
            result = String.CASE_INSENSITIVE_ORDER.compare(x[i], y[i]);
            if (result == 0) result = x[i].compareTo(y[i]);
        }
        if (result == 0) result = Integer.compare(x.length, y.length);
        return ascending ? result : -result;
    }

    @NotNull
    private static String[] split(String path) {
        if (path == null || path.isEmpty()) return new String[0];
        return path.split(File.separatorChar == '\\' ? "[\\\\/]+" : "/+");
    }
}
