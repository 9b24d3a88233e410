/*
 * Unchecked exception signalling an illegal value, with an optional message or cause.
 */
package nortania;

public class IllegalValueException extends RuntimeException {

    public IllegalValueException() {
    }

    public IllegalValueException(String message) {
        super(message);
    }

    public IllegalValueException(Throwable cause) {
        super(cause);
    }
}
