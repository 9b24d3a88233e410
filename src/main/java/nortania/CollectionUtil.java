package nortania;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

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
}
