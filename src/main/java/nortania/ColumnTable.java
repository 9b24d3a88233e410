package nortania;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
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
    /** The widths last given by {@link #setColumns}, by column title. */
    private final Map<String, ColumnSpec> columnSpecs = new HashMap<>();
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

    /**
     * Wraps a table that its owner fills itself; the rows are the owner's list, read as it is at each call.
     */
    @SuppressWarnings("unchecked")
    public ColumnTable(@NotNull Table table, @NotNull List<?> rows) {
        this.virtual = false;
        this.table = table;
        this.rows = (List<Object>) rows;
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
     * Lets the table ask the layout for the height of the number of rows (below the header) and the width,
     * in pixels at 96 DPI.
     */
    public void setSizeHint(int rowCount, int width) {
        final int border = 2 * table.getBorderWidth();
        final int height = table.getHeaderHeight() + rowCount * table.getItemHeight() + border;
        Layouts.setSizeOverride(table, new Point(width * CompositeMetrics.getScale(table) + border, height));
    }

    /**
     * Selects the row of the element, if it is shown, and tells the selection listeners of the table.
     */
    public void select(@NotNull Object element) {
        final int index = rows.indexOf(element);
        if (index >= 0) {
            table.setSelection(index);
            table.showSelection();
            table.notifyListeners(SWT.Selection, new Event());
        }
    }

    /**
     * Selects the rows of the elements that are shown, and only these, and tells the selection listeners of the
     * table.
     */
    public void select(@NotNull Collection<?> elements) {
        final List<Integer> indices = new ArrayList<>();
        for (Object element : elements) {
            final int index = rows.indexOf(element);
            if (index >= 0) {
                indices.add(index);
            }
        }
        table.setSelection(indices.stream().mapToInt(Integer::intValue).toArray());
        table.showSelection();
        table.notifyListeners(SWT.Selection, new Event());
    }

    /**
     * The element shown in the row of the index.
     */
    @NotNull
    public Object getItem(int index) {
        return rows.get(index);
    }

    /**
     * The elements of the selected rows, top down.
     */
    @NotNull
    public List<Object> getSelectedElements() {
        final List<Object> selected = new ArrayList<>();
        for (int index : table.getSelectionIndices()) {
            selected.add(rows.get(index));
        }
        return selected;
    }

    /**
     * Gives the columns with a title their widths from the specs of the same name.
     */
    public void setColumns(@NotNull List<ColumnSpec> specs) {
        final int scale = CompositeMetrics.getScale(table);
        for (ColumnSpec spec : specs) {
            columnSpecs.put(spec.getName(), spec);
            for (TableColumn column : columns) {
                if (spec.getName().equals(column.getTitle()) && spec.getWidth(scale) > 0) {
                    column.setWidth(spec.getWidth(scale));
                }
            }
        }
    }

    /**
     * The specs of the columns with a title, with their current widths.
     */
    @NotNull
    public List<ColumnSpec> getColumns() {
        final int scale = CompositeMetrics.getScale(table);
        final List<ColumnSpec> specs = new ArrayList<>();
        for (TableColumn column : columns) {
            final String title = column.getTitle();
            if (title != null) {
                final ColumnSpec spec = columnSpecs.getOrDefault(title, new ColumnSpec(title, 0, 0));
                specs.add(spec.withWidth(column.getWidth(), scale));
            }
        }
        return specs;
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
     * The columns, from left to right.
     */
    @NotNull
    protected final List<TableColumn> getTableColumns() {
        return java.util.Collections.unmodifiableList(columns);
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

    /**
     * Adds the column at the right; a column with a title is shown.
     */
    final void addColumn(@NotNull TableColumn column) {
        column.attach(this);
        columns.add(column);
        refresh();
    }

    /**
     * Adds the column at the right, shown or hidden, with the width in pixels at 96 DPI.
     */
    public void addColumn(@NotNull TableColumn column, boolean visible, int width) {
        addColumn(column);
        column.setWidth(width * CompositeMetrics.getScale(table));
        column.setEnabled(visible);
    }

    public void setHeaderVisible(boolean visible) {
        table.setHeaderVisible(visible);
    }

    /**
     * Shows the context menu the filler fills on a right click (or the menu key) in the table.
     */
    public void setContextMenu(@NotNull MenuFiller filler) {
        table.addListener(SWT.MenuDetect, event -> {
            event.doit = false;
            PopupMenus.showFillerMenuAt(filler, event.x, event.y, table);
        });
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
