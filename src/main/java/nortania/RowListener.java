package nortania;

/**
 * Told when the caret of a text widget moves to another row.
 */
interface RowListener {
    void rowChanged(int row);
}
