package nortania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Table;
import org.jetbrains.annotations.NotNull;

/**
 * Keyboard support of an item table: when the table gets the focus with no row selected, the first row is
 * selected, so that Enter and the actions work on it at once.
 */
final class TableSupport {

    private TableSupport() {
    }

    static void install(@NotNull ItemTable table) {
        final Table swtTable = table.getSelectionModel().getTable();
        swtTable.addListener(SWT.FocusIn, event -> {
            if (swtTable.getSelectionCount() == 0 && swtTable.getItemCount() > 0) {
                swtTable.setSelection(0);
                swtTable.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
            }
        });
    }
}
