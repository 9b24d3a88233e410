package nortania;

/**
 * Internal consistency checks: a failed one is a programming error.
 */
public final class Assertions {

    private Assertions() {
    }

    public static void assertTrue(boolean condition) {
        if (!condition) {
            throw new AssertionError("Assertion failed");
        }
    }
}
