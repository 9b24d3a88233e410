package nortania;

/**
 * Helpers for numeric ranges.
 */
public final class Ranges {

    private Ranges() {
    }

    /**
     * Returns value limited to the range [min, max].
     */
    public static int clamp(int min, int value, int max) {
        return Math.max(min, Math.min(value, max));
    }

    /**
     * Returns value limited to the range [min, max].
     */
    public static long clamp(long min, long value, long max) {
        return Math.max(min, Math.min(value, max));
    }

    /**
     * Returns whether value lies in the range [min, max], both ends included.
     */
    public static boolean between(long min, long value, long max) {
        return value >= min && value <= max;
    }
}
