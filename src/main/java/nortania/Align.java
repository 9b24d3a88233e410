package nortania;

/**
 * The horizontal alignment of the cells of a {@link TableColumn}.
 */
public enum Align {
    LEFT
}
