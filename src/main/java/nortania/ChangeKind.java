package nortania;

/** What a change block did to its lines. */
public enum ChangeKind {
    unchanged,
    added,
    removed,
    modified
}
