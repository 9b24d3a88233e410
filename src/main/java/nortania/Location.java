package nortania;

/** Where a {@link SourceKey} sits: the index in a view, the aligned line behind it, and a line count/offset. */
public final class Location {
    final int index;
    final int line;
    final int count;

    public Location(int index, int line, int count) {
        this.index = index;
        this.line = line;
        this.count = count;
    }

    @Override
    public String toString() {
        return "Location[index=" + index + ", line=" + line + ", count=" + count + "]";
    }
}
