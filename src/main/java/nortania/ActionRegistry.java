package nortania;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A registry for known actions, looked up by their keys.
 */
public final class ActionRegistry
    implements RegistryView
{
    /**
     * Take the action under the key: it gets the key, and the first key stroke that
     * {@link FileManagerActions#REGISTRY} binds to the key, unless it has one.
     */
    @Override
    public void register(@NotNull Action action, @NotNull ActionKey key) {
        // The key is set even when the action already has one, so the last registration decides
        // it.
        action.setKey(key);
        ActionBuilder.Entry entry = FileManagerActions.REGISTRY.get(key);
        // An existing key filter is kept: only actions without one receive the default
        // accelerator, and only when an entry with at least one accelerator exists.
        if (entry != null && !entry.getAccelerators().isEmpty() && action.getKeyFilter() == null) {
            int accelerator = entry.getAccelerators().get(0);
            // Splits the accelerator into modifier bits and key code: SWT.MOD1 | 'S' becomes
            // modifiers SWT.MOD1 and key 'S'.
            action.setKeyFilter(KeyFilter.of(accelerator & SWT.MODIFIER_MASK, accelerator & ~SWT.MODIFIER_MASK));
        }
    }

    /**
     * Look up an action.
     *
     * @param key the action's key.
     *
     * @return the action, or null if no such action was registered.
     */
    @Override
    @Nullable
    public Action findAction(@NotNull ActionKey key) {

        // A key that was never registered here yields null.
        Action action = (Action) actions.get(key);
        if (action == null && fallback != null)
            action = fallback.findAction(key);
        return action;
    }

    /**
     * Look up an action that must be registered.
     *
     * @param key the action's key.
     *
     * @return the action.
     */
    @Override
    @NotNull
    public Action getAction(@NotNull ActionKey key) {
        // Unlike findAction(), a missing action fails the assertion instead of returning null.
        return (Action) Assertions.assertNotNull(findAction(key));
    }

    /**
     * Lookup all the registered action keys.
     */
    @Override
    @NotNull
    public Set getKeys() {
        // A read-only view of the map's keys, so later registrations show up in it.
        return Collections.unmodifiableSet(actions.keySet());
    }

    /**
     * Let the registrar handle the action for the key, then register the
     * action.
     *
     * @param key the key of the action.
     * @param action the action to register.
     */
    public void registerWith(@NotNull ActionKey key,
                             @NotNull Action action,
                             @NotNull ActionRegistrar registrar) {
        // The registrar runs first because registerAction() needs the key it sets on the action.
        registrar.register(action, key);
        registerAction(action);
    }

    /**
     * Register an action.
     *
     * @param action the action to register.
     *
     * @throws IllegalValueException if an action with the same key was already
     * registered.
     */
    public void registerAction(@NotNull Action action) {
        ActionKey key = (ActionKey) Assertions.assertNotNull(action.getKey());
        // Re-registering a key throws and keeps the first action.
        if (actions.containsKey(key))
            throw new IllegalValueException("Duplicate action " + key);
        actions.put(key, action);
    }

    /**
     * Return all registered actions (in no particular order).
     */
    @NotNull
    public Collection<Action> getActions() {
        // A set collapses actions that are equal, so the result can be smaller than getKeys().
        Set<Action> actions = new HashSet();
        for (Object key : this.actions.keySet())
            actions.add(getAction((ActionKey) key));
        return actions;
    }

    /**
     * Maps each ActionKey to its Action.
     */
    private final Map actions = new HashMap();

    /**
     * The optional lookup consulted for keys not registered here.
     */
    private final ActionLookup fallback = null;
}
