/*
 * Yields the index's entries from one list index through another, both included.
 */
package nortania;

import java.util.Iterator;

class RangeIterator implements Iterator {
    private int idx;

    final int start;
    final int end;
    final EntryIndex owner;

    RangeIterator(final EntryIndex owner, final int start, final int end) {
        this.owner = owner;

        this.start = start;
        this.end = end;

        idx = start;
    }

    @Override
    public boolean hasNext() {
        // end is inclusive. Both indices come from exact searches, so they lie inside the list
        // when the iterator is created.
        return idx <= end;
    }

    public TimedText nextEntry() {
        return (TimedText) owner.entries.get(idx++);
    }

    @Override
    public Object next() {
        return nextEntry();
    }
}
