package nortania;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A column of a {@link ColumnTable} (such as a {@link ResultsTable}). It adds itself to the table, hidden until it
 * is enabled, and writes the text of each row's element into its cell: a {@link CellValue} writes itself, any
 * other element shows its string. A column with a title (such as a {@link TextColumn}) is added to its table with
 * {@link ColumnTable#addColumn} instead, and is shown from the start.
 */
public class TableColumn {
    /** Width of a column when first shown, in average characters. */
    private static final int DEFAULT_CHARS = 20;

    @Nullable
    private final String title;
    protected ColumnTable table;
    private org.eclipse.swt.widgets.TableColumn column;
    private boolean enabled;
    private int width;
    private int alignment = SWT.LEFT;

    public TableColumn(@NotNull ColumnTable table) {
        this.title = null;
        table.addColumn(this);
    }

    /**
     * A column with the title in its header; it joins its table through {@link ColumnTable#addColumn}.
     */
    protected TableColumn(@NotNull String title) {
        this.title = title;
    }

    /**
     * The title in the column's header, or null for a column without one.
     */
    @Nullable
    public final String getTitle() {
        return title;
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
     * Aligns the cells of the column.
     */
    public void setAlignment(@NotNull Align align) {
        switch (align) {
            case LEFT:
                alignment = SWT.LEFT;
                break;
        }
        if (column != null) {
            column.setAlignment(alignment);
        }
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

    /**
     * Creates the SWT column in the table: hidden, or shown with its title.
     */
    final void attach(@NotNull ColumnTable table) {
        this.table = table;
        column = new org.eclipse.swt.widgets.TableColumn(table.getTable(), alignment);
        if (title == null) {
            column.setWidth(0);
            column.setResizable(false);
        } else {
            column.setText(title);
            setEnabled(true);
        }
    }

    /**
     * The width of the column, also while it is hidden.
     */
    final int getWidth() {
        return enabled ? column.getWidth() : width;
    }

    final void setWidth(int width) {
        this.width = width;
        if (enabled) {
            table.getResizeHandler().resizeColumns(() -> column.setWidth(width));
        }
    }
}
