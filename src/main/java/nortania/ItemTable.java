package nortania;

import java.util.Collections;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.NotNull;

/**
 * Shows a list of items as the rows of a {@link ColumnTable}, one item per row; the table follows every change of
 * the list.
 */
public final class ItemTable {
    private final ColumnTable table;
    private final Runnable listener = this::showItems;
    private EditorEntryList items = new EditorEntryList(Collections.emptyList());

    public ItemTable(@NotNull ColumnTable table) {
        this.table = table;
        // the list may outlive the table
        table.getControl().addListener(SWT.Dispose, event -> items.removeListener(listener));
    }

    /**
     * Shows the items, now and after each change.
     */
    public void setItems(@NotNull EditorEntryList items) {
        this.items.removeListener(listener);
        this.items = items;
        items.addListener(listener);
        showItems();
    }

    @NotNull
    public EditorEntryList getItems() {
        return items;
    }

    /**
     * The table, which holds the selected rows.
     */
    @NotNull
    public ColumnTable getSelectionModel() {
        return table;
    }

    private void showItems() {
        table.setItems(items);
    }
}
