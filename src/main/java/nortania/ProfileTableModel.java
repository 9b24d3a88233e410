package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * The column of the welcome dialog's profile list: the profile's name (a {@link Profile} shows its name).
 */
final class ProfileTableModel implements ResultsTable.Model {

    /**
     * Adds exactly one column to the table, enabled.
     */
    @Override
    public void addColumns(@NotNull ColumnTable table) {
        final TableColumn column = new TableColumn(table);
        column.setEnabled(true);
    }
}
