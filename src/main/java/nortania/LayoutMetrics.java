package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * The standard gaps of the {@link LayoutBuilder} grids, in unscaled pixels (the grid multiplies them by the display
 * scale).
 */
public final class LayoutMetrics {
    private static final LayoutMetrics INSTANCE = new LayoutMetrics();

    @NotNull
    public static LayoutMetrics getInstance() {
        return INSTANCE;
    }

    private LayoutMetrics() {
    }

    /** The height of an empty row between two groups of rows. */
    public int getDefaultRowHeight() {
        return 10;
    }

    /** The height of an empty row between two related rows. */
    public int getSecondaryRowHeight() {
        return 5;
    }

    /** The width of an empty column between two groups of columns. */
    public int getDefaultColumnWidth() {
        return 10;
    }

    /** The width of an empty column between related controls, e.g. a label and its field. */
    public int getSecondaryColumnWidth() {
        return 5;
    }

    /** The minimum width of a grow column that indents the columns after it. */
    public int getGrowColumnWidth() {
        return 20;
    }
}
