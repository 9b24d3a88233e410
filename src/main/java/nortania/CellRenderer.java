package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Writes the cell text of nodes of type T.
 */
public interface CellRenderer<T> {

    /**
     * Writes the text shown for a node that has no path.
     */
    void writeEmptyPath(@NotNull T node, @NotNull CellWriter writer);
}
