package nortania;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The actions of all File Manager windows by key; the latest registration of
 * a key wins.
 */
public final class ActionStore {

    private final Map<ActionKey, Action> actions = new LinkedHashMap<>();

    public void register(@NotNull Action action) {
        ActionKey key = action.getKey();
        if (key != null)
            actions.put(key, action);
    }

    @Nullable
    public Action find(@NotNull ActionKey key) {
        return actions.get(key);
    }
}
