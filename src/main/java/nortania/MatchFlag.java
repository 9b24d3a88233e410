package nortania;

/**
 * Whether a search scan found a match; set by the scanner's thread, read by the one that started it.
 */
final class MatchFlag {
    private volatile boolean set;

    void set(boolean value) {
        set = value;
    }

    boolean isSet() {
        return set;
    }
}
