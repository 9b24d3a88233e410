package nortania;

/**
 * Told when the user clicks into a line of a compare pane.
 */
interface LineClickHandler {
    /**
     * @param line   the line clicked on
     * @param button the mouse button (1 = left)
     * @param count  1 for a single click, 2 for a double click
     */
    void lineClicked(int line, int button, int count);
}
