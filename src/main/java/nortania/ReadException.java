package nortania;

/**
 * A text that could not be read as such.
 */
public class ReadException extends Exception {

    public ReadException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
