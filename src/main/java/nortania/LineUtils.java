package nortania;

/**
 * Helpers for line-based views.
 */
final class LineUtils {
    private LineUtils() {
    }

    /**
     * Returns the number of whole lines in a height given in lines.
     */
    static int toLineCount(double height) {
        return (int) Math.floor(height);
    }
}
