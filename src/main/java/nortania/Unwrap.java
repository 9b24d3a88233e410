package nortania;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Turns values that must be there into non-null ones.
 */
public final class Unwrap {

    private Unwrap() {
    }

    /**
     * Returns the value; a null one is a programming error and throws a NullPointerException.
     */
    @NotNull
    public static <T> T unwrap(@Nullable T value) {
        return Objects.requireNonNull(value, "unexpected null value");
    }
}
