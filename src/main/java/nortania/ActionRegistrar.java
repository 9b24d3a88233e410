package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Takes part in registering an action under a key (see
 * {@link ActionRegistry#registerWith}).
 */
public interface ActionRegistrar {

    /**
     * Handle the action that gets registered under the key. The action's key
     * must be the given one afterwards ({@link Action#setKey}).
     */
    void register(@NotNull Action action, @NotNull ActionKey key);
}
