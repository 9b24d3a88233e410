package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * A working copy of settings for an options dialog: it starts with the original's values; {@link #commit()} writes
 * them back to the original, and dropping the session leaves the original as it was.
 */
public final class EditSession<T extends Assignable> {
    @NotNull
    private final T original;
    @NotNull
    private final T copy;

    public EditSession(@NotNull T original, @NotNull T copy) {
        this.original = original;
        this.copy = copy;
        copy.assignFrom(original);
    }

    @NotNull
    public T getCopy() {
        return copy;
    }

    public void commit() {
        original.assignFrom(copy);
    }
}
