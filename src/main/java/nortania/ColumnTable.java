package nortania;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;

/**
 * An SWT table whose columns are {@link TableColumn}s: each row shows one element, and each column writes its
 * cell text with a {@link CellWriter}. A virtual table fills a row only when it comes into view.
 */
public class ColumnTable implements TableControl {
    private final Table table;
    private final boolean virtual;
    private final List<TableColumn> columns = new ArrayList<>();
    private final TableResizeHandler resizeHandler = new TableResizeHandler();
    private List<Object> rows = Collections.emptyList();

    public ColumnTable(boolean virtual, @NotNull Composite parent) {
        this.virtual = virtual;
        int style = SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL;
        this.table = new Table(parent, virtual ? style | SWT.VIRTUAL : style);
        table.setHeaderVisible(true);
        if (virtual) {
            table.addListener(SWT.SetData, event -> {
                // GTK may ask for an item while the rows are changing
                final TableItem item = (TableItem) event.item;
                final int index = table.indexOf(item);
                if (index >= 0 && index < rows.size()) {
                    fillItem(item, index);
                }
            });
        }
    }

    @NotNull
    public final Table getTable() {
        return table;
    }

    @NotNull
    @Override
    public final Control getControl() {
        return table;
    }

    /**
     * Shows the elements as the rows of the table.
     */
    public void setItems(@NotNull Collection<?> elements) {
        showRows(new ArrayList<>(elements));
    }

    /**
     * Lets the sizer keep the column widths from now on.
     */
    public void setColumnSizer(@NotNull ColumnSizer sizer) {
        resizeHandler.setSizer(sizer);
        sizer.attach(table, resizeHandler);
    }

    /**
     * Writes all cells anew.
     */
    public void refresh() {
        if (virtual) {
            table.clearAll();
        } else {
            for (int i = 0; i < rows.size(); i++) {
                fillItem(table.getItem(i), i);
            }
        }
    }

    /**
     * Shows the rows, keeping the selected elements selected.
     */
    protected final void showRows(@NotNull List<Object> newRows) {
        final Map<Object, Boolean> selected = new IdentityHashMap<>();
        for (int index : table.getSelectionIndices()) {
            selected.put(rows.get(index), Boolean.TRUE);
        }

        rows = newRows;
        table.setRedraw(false);
        try {
            table.setItemCount(rows.size());
            refresh();

            final List<Integer> indices = new ArrayList<>();
            for (int i = 0; i < rows.size(); i++) {
                if (selected.containsKey(rows.get(i))) {
                    indices.add(i);
                }
            }
            table.setSelection(indices.stream().mapToInt(Integer::intValue).toArray());
            table.showSelection();
        } finally {
            table.setRedraw(true);
        }
    }

    /**
     * The text of the element in the shown columns, a line per column.
     */
    @NotNull
    protected final String getRowText(@NotNull Object element) {
        final StringBuilder text = new StringBuilder();
        for (TableColumn column : columns) {
            if (column.isEnabled()) {
                final CellWriter writer = new CellWriter();
                column.writeCell(element, writer);
                text.append(writer.getText()).append('\n');
            }
        }
        return text.toString();
    }

    final void addColumn(@NotNull TableColumn column) {
        columns.add(column);
        refresh();
    }

    @NotNull
    final TableResizeHandler getResizeHandler() {
        return resizeHandler;
    }

    /**
     * The average character width of the table's font.
     */
    final int getCharWidth() {
        final GC gc = new GC(table);
        try {
            return (int) Math.ceil(gc.getFontMetrics().getAverageCharacterWidth());
        } finally {
            gc.dispose();
        }
    }

    private void fillItem(@NotNull TableItem item, int index) {
        final Object element = rows.get(index);
        for (int i = 0; i < columns.size(); i++) {
            final CellWriter writer = new CellWriter();
            columns.get(i).writeCell(element, writer);
            item.setText(i, writer.getText());
        }
    }
}
