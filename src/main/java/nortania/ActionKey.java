package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * The identifier of an action, by which it is registered, looked up and
 * bound to keys. Keys with the same id are equal.
 */
public final class ActionKey {

    /**
     * Return the key with the given id.
     */
    @NotNull
    public static ActionKey of(@NotNull String id) {
        return new ActionKey(id);
    }

    private ActionKey(@NotNull String id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ActionKey && id.equals(((ActionKey) obj).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id;
    }

    @NotNull
    private final String id;
}
