package nortania;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A source for known actions.
 */
public interface ActionLookup {

    /**
     * Return the action for the given key.
     *
     * @param key the key to find the action for.
     *
     * @return the action, or null if no such action is known.
     */
    @Nullable
    Action findAction(@NotNull ActionKey key);

    /**
     * Return the action for the given key.
     *
     * @param key the key to find the action for.
     *
     * @return the respective action.
     */
    @NotNull
    Action getAction(@NotNull ActionKey key);

    /**
     * Return the keys for all registered actions.
     */
    @NotNull
    Set getKeys();
}
