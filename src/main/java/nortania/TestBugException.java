package nortania;

/**
 * A deliberate internal error to test the error handling with: the handler logs it and exits the program, with a
 * message that it was a test bug.
 */
public class TestBugException extends RuntimeException {

    public TestBugException(String message) {
        super(message);
    }
}
