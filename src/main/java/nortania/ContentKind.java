package nortania;

/**
 * What a file of a directory compare holds, as far as its first bytes tell.
 */
public enum ContentKind {
    UNKNOWN,
    TEXT,
    BINARY
}
