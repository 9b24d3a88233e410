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
}
