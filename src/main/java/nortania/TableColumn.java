package nortania;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.NotNull;

/**
 * A column of a {@link ColumnTable} (such as a {@link ResultsTable}). It adds itself to the table, hidden until it
 * is enabled, and writes the text of each row's element into its cell: a {@link CellValue} writes itself, any
 * other element shows its string.
 */
public class TableColumn {
    /** Width of a column when first shown, in average characters. */
    private static final int DEFAULT_CHARS = 20;

    protected final ColumnTable table;
    private final org.eclipse.swt.widgets.TableColumn column;
    private boolean enabled;
    private int width;

    public TableColumn(@NotNull ColumnTable table) {
        this.table = table;
        this.column = new org.eclipse.swt.widgets.TableColumn(table.getTable(), SWT.LEFT);
        column.setWidth(0);
        column.setResizable(false);
        table.addColumn(this);
    }

    public final boolean isEnabled() {
        return enabled;
    }

    /**
     * Shows or hides the column; a shown column gets back the width it had.
     */
    public void setEnabled(boolean enabled) {
        if (this.enabled == enabled) {
            return;
        }

        this.enabled = enabled;
        table.getResizeHandler().resizeColumns(() -> {
            if (enabled) {
                if (width == 0) {
                    width = DEFAULT_CHARS * table.getCharWidth();
                }
                column.setResizable(true);
                column.setWidth(width);
            } else {
                width = column.getWidth();
                column.setWidth(0);
                column.setResizable(false);
            }
        });
    }

    /**
     * Writes the cells of this column anew.
     */
    public void refresh() {
        table.refresh();
    }

    protected void writeCell(@NotNull Object element, @NotNull CellWriter writer) {
        if (element instanceof CellValue) {
            ((CellValue) element).writeTo(writer);
        } else {
            writer.write(String.valueOf(element));
        }
    }
}
