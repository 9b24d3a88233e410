package nortania;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The actions that the viewer windows share, by key, and the labels their menus give actions.
 */
public final class ActionMap implements ActionProvider, ActionLookup {
    private final Map<ActionKey, Action> actions = new LinkedHashMap<>();
    private final Map<ActionKey, String> labels = new HashMap<>();

    /**
     * Registers the action under the key; it gets the key.
     */
    public void register(@NotNull ActionKey key, @NotNull Action action) {
        action.setKey(key);
        actions.put(key, action);
    }

    /**
     * Gives the menu items of the action under the key the label.
     */
    public void setLabel(@NotNull ActionKey key, @NotNull String label) {
        labels.put(key, label);
    }

    @Override
    @NotNull
    public Set getActions() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(actions.values()));
    }

    @Override
    @Nullable
    public String getLabel(@NotNull Action action) {
        ActionKey key = action.getKey();
        return key != null ? labels.get(key) : null;
    }

    @Override
    @Nullable
    public Action findAction(@NotNull ActionKey key) {
        return actions.get(key);
    }

    @Override
    @NotNull
    public Action getAction(@NotNull ActionKey key) {
        return Assertions.assertNotNull(findAction(key));
    }

    @Override
    @NotNull
    public Set getKeys() {
        return Collections.unmodifiableSet(actions.keySet());
    }
}
