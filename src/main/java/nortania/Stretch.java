package nortania;

/**
 * How a row or column of a {@link LayoutBuilder} grid takes part in the space beyond its preferred size.
 */
public enum Stretch {
    /** Keeps its size: the given one, else the size of its content. */
    FIXED,
    /** Shares the space beyond the preferred size of the grid with the other fill tracks. */
    FILL,
    /** Sized to its content (at least the given size); takes the extra size of spanning cells when no fill track does. */
    GROW
}
