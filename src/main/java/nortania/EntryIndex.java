/*
 * Caches decoded lines as TimedText in a list held in ascending start order and finds them by
 * binary search on start. Iterators, distances and value lookups all work on list indices. Outside
 * the floor lookups, a position only counts if some entry starts exactly there. The bounded flag
 * lets a counted request run past the last entry.
 */
package nortania;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.Nullable;

final class EntryIndex {
    final List entries = new ArrayList<>();
    private boolean bounded;

    public EntryIndex() {}

    @Nullable
    public Iterator iteratorFrom(long start) {
        Assertions.assertTrue(start >= 0L);
        final int startIdx = indexOfExact(start);
        return startIdx >= 0 ? new TailIterator(this, startIdx) : null;
    }

    @Nullable
    public Iterator iteratorCount(long start, int count) {
        Assertions.assertTrue(start >= 0L);
        Assertions.assertTrue(count >= 0);
        Assertions.assertTrue(count > 0);
        final int startIdx = indexOfExact(start);
        // Returns null when start isn't cached or, unless bounded, fewer than count entries remain
        // from it. With bounded set, LimitedIterator shortens the run instead.
        return startIdx < 0 || startIdx + count > entries.size() && !bounded ? null : new LimitedIterator(this, startIdx, count);
    }

    public Iterator iteratorBetween(long start, long end) {
        Assertions.assertTrue(start >= 0L);
        Assertions.assertTrue(end >= start);
        int startIdx = indexOfExact(start);
        int endIdx = indexOfExact(end);
        // Both ends must be exact starts, and the range includes the entry at end.
        return startIdx >= 0 && endIdx >= 0
                ? new RangeIterator(this, startIdx, endIdx)
                : Collections.emptyIterator();
    }

    /**
     * Appends without sorting, so callers must add in ascending start order for search to work.
     * Once more than 10000 entries are held, the oldest is dropped before each add.
     */
    public void add(long start, long end, String text) {
        if (entries.size() > 10000) {
            entries.remove(0);
        }

        entries.add(new TimedText(start, end, text));
    }

    public long valueAt(final long from, final int delta) {
        return valueAtOffset(from, delta, 0);
    }

    /**
     * Takes the entry at or before from, steps delta entries, and returns that entry's start if
     * offset more entries fit in the list. Example: starts 0, 10, 20, 30 with from 15, delta 1 and
     * offset 2 give index 2; 2 + 2 <= 4, so the result is 20.
     */
    public long valueAtOffset(final long from, final int delta, final int offset) {
        final int idx = search(from, true);

        if (idx < 0) {
            return -1L;
        }

        int idx2 = idx + delta;
        return idx2 >= 0 && idx2 < entries.size() && idx2 + offset <= entries.size()
                ? (((TimedText) entries.get(idx2)).start)
                : -1L;
    }

    /**
     * Gives the number of entries between two exact starts, or -1 if either isn't cached.
     */
    public int distance(long a, long b) {
        final int idx2 = search(b, false);
        final int idx1 = search(a, false);
        return idx2 >= 0 && idx1 >= 0 ? Math.abs(idx1 - idx2) : -1;
    }

    public boolean isBounded() {
        return bounded;
    }

    public void setBounded(boolean bounded) {
        this.bounded = bounded;
    }

    @Nullable
    public TimedText last() {
        return entries.isEmpty() ? null : (TimedText) entries.get(entries.size() - 1);
    }

    public long floorStart(final long linePosition) {
        if (indexOfExact(linePosition) >= 0) {
            return linePosition;
        }

        final int idx = search(linePosition, true);

        return idx < 0 ? -1L : ((TimedText) entries.get(idx)).start;
    }

    private int indexOfExact(final long start) {
        return search(start, false);
    }

    // binary search by start; when floor is set, a miss yields the index of the preceding entry
    private int search(final long start, final boolean floor) {
        int low = 0;
        int high = entries.size() - 1;

        while (low <= high) {
            int mid = (low + high) >> 1;
            final long val = ((TimedText) entries.get(mid)).start;

            if (val < start) {
                low = mid + 1;
            } else if (val > start) {
                high = mid - 1;
            } else {
                return mid;
            }
        }

        // Example: for starts 0, 10, 20, searching 15 ends with high 1, the entry at 10. A target
        // before the first start gives -1.
        return floor ? high : -1;
    }
}
