package nortania;

/** The change blocks do not map onto the lines of a view. */
public class MappingException extends RuntimeException {
    public MappingException(String message) {
        super(message);
    }
}
