/*
 * Orders file states by their sort keys using VersionComparator; compare casts both arguments, so
 * only FileState elements may be sorted with it.
 */
package nortania;

import java.util.Comparator;

final class StateComparator implements Comparator {
    public int compareByKey(FileState state1, FileState state2) {
        return VersionComparator.compare(
                state1.getSortKey(),
                state2.getSortKey()
        );
    }

    @Override
    public int compare(Object state1, Object state2) {
        return compareByKey((FileState) state1, (FileState) state2);
    }


}
