package nortania;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The selected rows of a {@link ColumnTable}, for the actions of the table: they are enabled while rows are
 * selected.
 */
final class TableSelection {
    @NotNull
    private final ColumnTable table;

    private TableSelection(@NotNull ColumnTable table) {
        this.table = table;
    }

    @NotNull
    static TableSelection of(@NotNull ColumnTable table) {
        return new TableSelection(table);
    }

    /**
     * The elements of the selected rows, top down.
     */
    @NotNull
    List<Object> getElements() {
        return table.getSelectedElements();
    }

    boolean isEmpty() {
        return table.getTable().getSelectionCount() == 0;
    }
}
