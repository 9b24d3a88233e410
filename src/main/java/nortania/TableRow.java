package nortania;

/**
 * The row an add or edit of an {@link ItemTableEditor} starts from: the index in the items of the selected item,
 * or -1 if none is selected.
 */
public final class TableRow {
    private final int index;

    public TableRow(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
