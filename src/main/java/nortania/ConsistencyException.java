package nortania;

/** Data of the compare model contradicts itself. */
public class ConsistencyException extends RuntimeException {
    public ConsistencyException(String message) {
        super(message);
    }
}
