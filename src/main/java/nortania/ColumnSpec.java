package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * The remembered width of a table column, by the column's title: one width for displays of scale 1 (96 DPI) and
 * one for displays of scale 2 and more; 0 where none is known.
 */
public final class ColumnSpec {
    @NotNull
    private final String name;
    private final int width;
    private final int width2x;

    public ColumnSpec(@NotNull String name, int width, int width2x) {
        this.name = name;
        this.width = width;
        this.width2x = width2x;
    }

    @NotNull
    public String getName() {
        return name;
    }

    public int getWidth() {
        return width;
    }

    public int getWidth2x() {
        return width2x;
    }

    /**
     * The width for a display of the scale (see {@link CompositeMetrics#getScale}), taken from the other width if
     * this one is not known.
     */
    public int getWidth(int scale) {
        if (scale >= 2) {
            return width2x != 0 ? width2x : width * 2;
        }
        return width != 0 ? width : width2x / 2;
    }

    /**
     * This spec with the width for a display of the scale replaced.
     */
    @NotNull
    public ColumnSpec withWidth(int newWidth, int scale) {
        return scale >= 2 ? new ColumnSpec(name, width, newWidth) : new ColumnSpec(name, newWidth, width2x);
    }
}
