package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * The column of the profile manager's table: the profile's name (a {@link Profile} shows its name).
 */
final class ProfileColumns implements ResultsTable.Model {

    @Override
    public void addColumns(@NotNull ColumnTable table) {
        final TableColumn name = new TableColumn(table);
        name.setEnabled(true);
    }
}
