package nortania;

/** Where the focus goes when lines are taken from one editor into the other ({@link SelectionSync}). */
public enum FocusMode {
    /** It stays where it is. */
    KEEP,
    /** The focused editor (or else the source) selects its next change. */
    FOCUS_NEXT_CHANGE,
    /** The editor the lines went into selects them and gets the focus. */
    FOCUS_CHANGED_EDITOR
}
