/*
 * Yields up to count entries of the index, starting at a list index.
 */
package nortania;

import java.util.Iterator;

class LimitedIterator implements Iterator {
    private int idx;

    private int left;

    final int start;
    final int count;
    final EntryIndex owner;

    LimitedIterator(final EntryIndex owner, final int start, final int count) {
        this.owner = owner;

        this.start = start;
        this.count = count;

        idx = start;
        // Clamped to the entries left, so a bounded request past the end stops at the last entry;
        // for example, count 5 from index 8 of 10 entries yields 2.
        left = Math.min(count, owner.entries.size() - start);
    }

    @Override
    public boolean hasNext() {
        return left > 0;
    }

    public TimedText nextEntry() {
        --left;
        return (TimedText) owner.entries.get(idx++);
    }

    @Override
    public Object next() {
        return nextEntry();
    }
}
