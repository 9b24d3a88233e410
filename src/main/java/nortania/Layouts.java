package nortania;

import org.eclipse.swt.widgets.Composite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Per-control layout settings and helpers used by the {@link LayoutBuilder} grids.
 */
public final class Layouts {
    private static final String INSETS_KEY = "nortania.layout.insets";
    private static final String SIZE_KEY = "nortania.layout.size";

    private Layouts() {
    }

    /**
     * Sets the parts of the control's bounds that lie outside its visible frame (e.g. a focus ring). The grid
     * aligns the visible frames and lets the insets overlap the neighbouring space.
     */
    public static void setInsets(@NotNull Control control, @NotNull Margins insets) {
        control.setData(INSETS_KEY, insets);
    }

    /**
     * Returns the insets set by {@link #setInsets}, or no margins.
     */
    @NotNull
    public static Margins getMargins(@NotNull Control control) {
        Object insets = control.getData(INSETS_KEY);
        return insets instanceof Margins ? (Margins) insets : Margins.NONE;
    }

    /**
     * Sets a size the grid uses instead of the control's preferred size; null removes it.
     */
    public static void setSizeOverride(@NotNull Control control, @Nullable Point size) {
        control.setData(SIZE_KEY, size);
    }

    @Nullable
    public static Point getSizeOverride(@NotNull Control control) {
        return (Point) control.getData(SIZE_KEY);
    }

    /**
     * Places the control in its cell. A grow control is enlarged to the cell, a fill control is shrunk to the cell,
     * otherwise it keeps its size. The control starts at the left of the cell and is centered vertically.
     */
    public static void setBounds(@NotNull Control control, int controlWidth, int controlHeight, int cellX, int cellY, int cellWidth, int cellHeight, boolean growHorizontal, boolean growVertical, boolean fillHorizontal, boolean fillVertical) {
        int width = fitSize(controlWidth, cellWidth, growHorizontal, fillHorizontal);
        int height = fitSize(controlHeight, cellHeight, growVertical, fillVertical);
        int y = cellY + Math.max(0, (cellHeight - height) / 2);
        control.setBounds(cellX, y, Math.max(0, width), Math.max(0, height));
    }

    /**
     * Returns the preferred size of the control, measured anew.
     */
    @NotNull
    public static Point computeSize(@NotNull Control control) {
        return control.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
    }

    /**
     * Lets a read-only text behave like a label: no margins, and Tab moves the focus on instead of being typed.
     */
    public static void applyDefaults(@NotNull StyledText text) {
        text.setMargins(0, 0, 0, 0);
        text.addListener(SWT.Traverse, event -> {
            if (event.detail == SWT.TRAVERSE_TAB_NEXT || event.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
                event.doit = true;
            }
        });
    }

    /**
     * Lays out the composite and all its descendants now (after their layout was built or changed).
     */
    public static void apply(@NotNull Composite composite) {
        composite.layout(true, true);
    }

    private static int fitSize(int size, int cellSize, boolean grow, boolean fill) {
        if (grow && size < cellSize || fill && size > cellSize) {
            return cellSize;
        }
        return size;
    }
}
