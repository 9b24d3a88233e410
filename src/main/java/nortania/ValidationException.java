package nortania;

import org.jetbrains.annotations.Nullable;

/**
 * Thrown when the user's input is not valid.
 */
public class ValidationException extends Exception {

    /**
     * Create the exception for input that is plainly incomplete, which needs
     * no message.
     */
    public ValidationException() {
    }

    /**
     * @param message tells the user why the input is not valid.
     */
    public ValidationException(@Nullable String message) {
        super(message);
    }
}
