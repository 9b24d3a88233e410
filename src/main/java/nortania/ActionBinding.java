package nortania;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Associates an action key with a context and an optional result filter.
 */
final class ActionBinding {

    /**
     * Create a binding for the key.
     *
     * @param result the result for the action of that key, may be null.
     */
    ActionBinding(@NotNull ActionKey key,
                  ActionContext context,
                  @Nullable KeyFilter result) {
        // The key is required; a null result means the binding carries no key filter, and
        // getResult() then returns null.
        this.key = key;
        this.context = context;
        this.result = result;
    }

    /**
     * Return the key that identifies the binding.
     */
    @NotNull
    final ActionKey getKey() {
        return key;
    }

    /**
     * Return the result for the key, if any.
     */
    @Nullable
    final KeyFilter getResult() {
        return result;
    }

    /**
     * Set the result for the key.
     *
     * @param result the result for the key.
     */
    private void setResult(@Nullable KeyFilter result) {
        this.result = result;
    }

    final ActionContext context;

    private final ActionKey key;

    /**
     * Null until a result is given; the constructor or setResult() may also store null here.
     */
    @Nullable
    private KeyFilter result;
}
