package nortania;

import org.jetbrains.annotations.Nullable;

/**
 * A run of lines of a compare view, unchanged or a change: its number, its kind and the details of the change.
 */
public abstract class LineRun {
    private final int id;
    private final ChangeKind kind;
    @Nullable
    private final ChangeDetails details;

    protected LineRun(int id, ChangeKind kind, @Nullable ChangeDetails details) {
        this.id = id;
        this.kind = kind;
        this.details = details;
    }

    public int getId() {
        return id;
    }

    public ChangeKind getKind() {
        return kind;
    }

    @Nullable
    public ChangeDetails getDetails() {
        return details;
    }
}
