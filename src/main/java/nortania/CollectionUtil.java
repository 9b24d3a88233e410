package nortania;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Helpers for collections.
 */
public final class CollectionUtil {

    private CollectionUtil() {
    }

    /**
     * Returns a set of the given elements, in their order.
     */
    @SafeVarargs
    @NotNull
    public static <T> Set<T> setOf(T first, T... others) {
        Set<T> set = new LinkedHashSet<>();
        set.add(first);
        Collections.addAll(set, others);
        return set;
    }

    /**
     * Returns an unmodifiable copy of the map.
     */
    @NotNull
    public static <K, V> Map<K, V> unmodifiable(@NotNull Map<K, V> map) {
        return Map.copyOf(map);
    }

    /**
     * Adds the function's value of each element of the source to the target.
     *
     * @return the target
     */
    @NotNull
    public static <S, T, C extends Collection<? super T>> C map(@NotNull Iterable<? extends S> source,
                                                               @NotNull Function<? super S, ? extends T> function,
                                                               @NotNull C target) {
        for (S element : source) {
            target.add(function.apply(element));
        }
        return target;
    }

    /**
     * Returns the first element of the collection (in its iteration order), or null if it is empty.
     */
    @Nullable
    public static <T> T firstOrNull(@NotNull Iterable<T> collection) {
        Iterator<T> iterator = collection.iterator();
        return iterator.hasNext() ? iterator.next() : null;
    }

    /**
     * Returns the only element of the collection, or null if it is empty or holds several.
     */
    @Nullable
    public static <T> T singleOrNull(@NotNull Iterable<T> collection) {
        Iterator<T> iterator = collection.iterator();
        T first = iterator.hasNext() ? iterator.next() : null;
        return iterator.hasNext() ? null : first;
    }
}
