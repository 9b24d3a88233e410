package nortania;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Writes the cell text of nodes of type T.
 */
public interface CellRenderer<T> {

    /**
     * Finds the value a remembered row stands for in the tree of the node, for instance after the tree was built
     * anew; null if the tree has none.
     */
    @Nullable
    CellValue resolveNode(@NotNull T node, @NotNull ResolvedNode resolvedNode);

    /**
     * Writes the text of the node's row.
     */
    void writePathText(@NotNull T node, @NotNull ResolvedNode resolvedNode, @NotNull CellWriter writer);

    /**
     * Writes the text shown for a node that has no path.
     */
    void writeEmptyPath(@NotNull T node, @NotNull CellWriter writer);
}
