package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * A value that can show itself in a table cell.
 */
public interface CellValue {

    /**
     * Writes the text of this value into the cell.
     */
    void writeTo(@NotNull CellWriter writer);
}
