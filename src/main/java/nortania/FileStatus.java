package nortania;

/**
 * The state of a file of a directory compare.
 */
public enum FileStatus {
    /** Not analysed yet. */
    UNKNOWN,
    /** Both sides have the file with the same contents. */
    UNCHANGED,
    /** Both sides have the file with different contents. */
    MODIFIED,
    /** Only the left side has the file. */
    LEFT_ONLY,
    /** Only the right side has the file. */
    RIGHT_ONLY
}
