package nortania;

import org.jetbrains.annotations.Nullable;

/**
 * A column that holds the current result of a value provider.
 */
final class ResultHolder extends TableColumn {

    /**
     * Create a result holder column according to the provider.
     *
     * @param table   the table to add the column to.
     * @param results the source for change events and change values.
     */
    ResultHolder(ColumnTable table, ValueProvider results) {
        super(table);

        // The result is stored before refresh(), so the redraw shows the new value.
        results.addListener((event) -> {
            result = results.getValue();
            refresh();
        });
        setEnabled(true);
    }

    /**
     * Return the current result.
     */
    @Nullable
    final KeyFilter getResult() {
        return result;
    }

    /**
     * The latest result of the provider.
     */
    @Nullable
    private KeyFilter result;
}
