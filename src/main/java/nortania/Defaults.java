package nortania;

import org.jetbrains.annotations.Nullable;

/**
 * Fallback values for nullable or loosely typed values.
 */
public final class Defaults {

    private Defaults() {
    }

    /**
     * @return value, or def if value is null
     */
    public static <T> T orDefault(@Nullable T value, T def) {
        return value != null ? value : def;
    }

    /**
     * @return value if it is of the given type, otherwise def
     */
    public static <T> T valueOr(@Nullable Object value, Class<T> type, T def) {
        return type.isInstance(value) ? type.cast(value) : def;
    }
}
