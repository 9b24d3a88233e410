package nortania;

/**
 * Tells a long operation whether it was cancelled.
 */
public interface Cancellation {

    Cancellation NONE = () -> false;

    boolean isCancelled();

    default void setActive(boolean active) {
    }

    /**
     * Cancels the operation, where this can; by default it cannot.
     */
    default void cancel() {
    }
}
