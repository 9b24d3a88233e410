package nortania;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Safe casts.
 */
public final class Casts {

    private Casts() {
    }

    /**
     * Returns the value as the given type, or null if it is null or not of that type.
     */
    @Nullable
    public static <T> T cast(@Nullable Object value, @NotNull Class<T> type) {
        return type.isInstance(value) ? type.cast(value) : null;
    }
}
