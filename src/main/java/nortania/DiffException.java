package nortania;

/**
 * Thrown when a line diff could not be computed (it was cancelled).
 */
public class DiffException extends Exception {

    /**
     * Keeps the cause, such as the cancellation that stopped the diff.
     */
    public DiffException(String message, Throwable cause) {
        super(message, cause);
    }
}
