package nortania;

import java.util.Comparator;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

/**
 * Sorts items by a name that a subclass takes from each item: in natural order ("a2" before "a10"), ignoring case
 * unless two names differ only in case.
 */
public abstract class KeyComparator implements Comparator<Object> {

    @NotNull
    protected abstract String toKey(Object o);

    @Override
    public int compare(Object o1, Object o2) {
        String key1 = toKey(o1);
        String key2 = toKey(o2);
        int result = VersionComparator.compare(key1.toLowerCase(Locale.ROOT), key2.toLowerCase(Locale.ROOT));
        return result != 0 ? result : VersionComparator.compare(key1, key2);
    }
}
