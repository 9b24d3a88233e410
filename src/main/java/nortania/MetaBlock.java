package nortania;

/** Stands for the hidden lines [from, to) of a view, shown as one line. */
public final class MetaBlock {
    /**
     * Only count is shown by toString, and it is not checked against to - from.
     */
    private final int count;
    private final int from;
    private final int to;

    public MetaBlock(int count, int from, int to) {
        this.count = count;
        this.from = from;
        this.to = to;
    }

    public int getCount() {
        return count;
    }

    public int getFrom() {
        return from;
    }

    public int getTo() {
        return to;
    }

    @Override
    public String toString() {
        return count + " hidden lines";
    }
}
