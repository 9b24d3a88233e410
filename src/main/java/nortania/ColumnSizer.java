package nortania;

import org.eclipse.swt.widgets.Table;
import org.jetbrains.annotations.NotNull;

/**
 * Keeps the widths of a table's columns in shape, e.g. one column filling the free width.
 */
public interface ColumnSizer {

    /**
     * Starts sizing the columns of the table; called once, after the columns were created.
     */
    void attach(@NotNull Table table, @NotNull TableResizeHandler resizeHandler);

    /**
     * Suspends sizing while the table changes several columns; calls nest, and the last resume sizes again.
     */
    void setSuspended(boolean suspended);
}
