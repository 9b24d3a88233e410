/*
 * Iterates the index's entries from a start index to the end of the list; the remaining count is
 * fixed when the iterator is created.
 */
package nortania;

import java.util.Iterator;

class TailIterator implements Iterator {
    private int idx;

    private int left;

    final int start;
    final EntryIndex owner;

    TailIterator(final EntryIndex owner, final int start) {
        this.owner = owner;

        this.start = start;
        this.idx = start;
        this.left = owner.entries.size() - start;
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
