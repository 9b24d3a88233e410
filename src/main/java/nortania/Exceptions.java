package nortania;

import org.jetbrains.annotations.NotNull;

/** Helpers for exceptions. */
public final class Exceptions {
    private Exceptions() {
    }

    /** The innermost cause of the exception (the exception itself if it has no cause). */
    @NotNull
    public static Throwable rootCause(@NotNull Throwable throwable) {
        Throwable cause = throwable;
        while (cause.getCause() != null && cause.getCause() != cause) {
            cause = cause.getCause();
        }
        return cause;
    }
}
