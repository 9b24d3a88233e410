package nortania;

/**
 * Told when the caret of a compare pane moved to another place.
 */
interface CaretMoveListener {
    /**
     * @param line   the line of the compared document the caret is on
     * @param column the caret's column in the pane's line
     * @param offset the caret's offset in the pane's text
     */
    void caretMoved(int line, int column, int offset);
}
