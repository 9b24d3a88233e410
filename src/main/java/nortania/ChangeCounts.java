package nortania;

/**
 * The line counts of a directory compare's "Changes" column: lines only the right file has (deleted), lines only
 * the left file has (inserted), and changed lines.
 */
public final class ChangeCounts {

    private final int deleted;
    private final int inserted;
    private final int changed;

    public ChangeCounts(int deleted, int inserted, int changed) {
        this.deleted = deleted;
        this.inserted = inserted;
        this.changed = changed;
    }

    public int getDeleted() {
        return deleted;
    }

    public int getInserted() {
        return inserted;
    }

    public int getChanged() {
        return changed;
    }

    public boolean isEmpty() {
        return deleted == 0 && inserted == 0 && changed == 0;
    }

    @Override
    public String toString() {
        return "-" + deleted + " +" + inserted + " ~" + changed;
    }
}
