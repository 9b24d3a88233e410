package nortania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The layout data of a control in a {@link LayoutBuilder} grid: its cell, its span and how it is sized within the
 * cell, and the cached preferred size of the control.
 * <p>
 * Grow: the control is enlarged to the size of its cell. Fill: the control is shrunk to the size of its cell when the
 * cell is smaller. Otherwise the control keeps its preferred size.
 */
public final class CellData {
    private final int row;
    private final int column;
    private final int rowSpan;
    private final int columnSpan;
    private final boolean fillHorizontal;
    private final boolean fillVertical;
    private final boolean growHorizontal;
    private final boolean growVertical;
    @Nullable
    private Point preferredSize;

    public CellData(int row, int column, int rowSpan, int columnSpan, boolean fillHorizontal, boolean fillVertical, boolean growHorizontal, boolean growVertical) {
        this.row = row;
        this.column = column;
        this.rowSpan = rowSpan;
        this.columnSpan = columnSpan;
        this.fillHorizontal = fillHorizontal;
        this.fillVertical = fillVertical;
        this.growHorizontal = growHorizontal;
        this.growVertical = growVertical;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }

    public int getRowSpan() {
        return rowSpan;
    }

    public int getColumnSpan() {
        return columnSpan;
    }

    public boolean isFillHorizontal() {
        return fillHorizontal;
    }

    public boolean isFillVertical() {
        return fillVertical;
    }

    public boolean isGrowHorizontal() {
        return growHorizontal;
    }

    public boolean isGrowVertical() {
        return growVertical;
    }

    /**
     * Measures the control's preferred size, unless it is cached and no flush is requested.
     */
    void updateSize(@NotNull Control control, boolean flush) {
        if (flush || preferredSize == null) {
            preferredSize = control.computeSize(SWT.DEFAULT, SWT.DEFAULT, flush);
        }
    }

    /**
     * Returns the preferred size measured by the last {@link #updateSize}.
     */
    Point getPreferredSize() {
        return preferredSize;
    }

    void flushCache() {
        preferredSize = null;
    }

    @Override
    public String toString() {
        return "row=" + row + ", column=" + column + ", span=" + rowSpan + "x" + columnSpan;
    }
}
