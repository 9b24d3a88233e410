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

    /**
     * Like {@link #assertTrue(boolean)}, with a message that says what failed.
     */
    public static void assertTrue(boolean condition, String message) {
        if (!condition) {
            throw new AssertionError(message);
        }
    }

    /**
     * Return the value, which must not be null.
     */
    public static <T> T assertNotNull(T value) {
        if (value == null) {
            throw new AssertionError("Unexpected null value");
        }
        return value;
    }
}
