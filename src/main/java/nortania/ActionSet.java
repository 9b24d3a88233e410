package nortania;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The actions of one context (a window or view), by key. Keys not registered
 * here are looked up in the parent.
 */
public class ActionSet implements ActionLookup {

    /**
     * @param parent the lookup for the keys not registered here.
     * @param context the context the actions belong to.
     */
    public ActionSet(@NotNull ActionLookup parent, @NotNull ActionContext context) {
        this.parent = parent;
        this.context = context;
    }

    /**
     * Register the action under the key.
     *
     * @throws IllegalValueException if an action is registered under the key
     * already.
     */
    public void registerAction(@NotNull ActionKey key, @NotNull Action action) {
        if (actions.containsKey(key))
            throw new IllegalValueException("Duplicate action " + key);
        action.setKey(key);
        actions.put(key, action);
    }

    @Override
    @Nullable
    public Action findAction(@NotNull ActionKey key) {
        Action action = actions.get(key);
        return action != null ? action : parent.findAction(key);
    }

    @Override
    @NotNull
    public Action getAction(@NotNull ActionKey key) {
        return Assertions.assertNotNull(findAction(key));
    }

    @Override
    @NotNull
    public Set getKeys() {
        Set keys = new HashSet(parent.getKeys());
        keys.addAll(actions.keySet());
        return Collections.unmodifiableSet(keys);
    }

    /**
     * Return the actions registered here, in the order of registration.
     */
    @NotNull
    public Collection getActions() {
        return new ArrayList(actions.values());
    }

    /**
     * Let the menu items and buttons of the actions registered here show
     * whether they can run now.
     */
    public void update() {
        for (Action action : actions.values())
            action.updateEnabledState();
    }

    @NotNull
    public ActionContext getContext() {
        return context;
    }

    /**
     * Keep a value the actions of this context share, such as the window they belong to, under the name.
     */
    public void putSetting(@NotNull String name, @Nullable Object value) {
        settings.put(name, value);
    }

    @NotNull
    private final ActionLookup parent;

    @NotNull
    private final ActionContext context;

    private final Map<ActionKey, Action> actions = new LinkedHashMap<>();

    private final Map<String, Object> settings = new HashMap<>();
}
