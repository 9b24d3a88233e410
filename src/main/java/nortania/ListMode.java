package nortania;

/**
 * How a {@link PathList2} draws its entries.
 */
enum ListMode {
    /** Only the text of each entry. */
    PLAIN,
    /** The text and, right-aligned, the detail text of each entry. */
    WITH_DETAILS
}
