package nortania;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A source for the results of actions.
 */
public interface ActionResultSource {

    /**
     * Return the result for an action of the given key, if any.
     */
    @Nullable
    KeyFilter findResult(@NotNull ActionKey key);

    /**
     * Pass the results to the given map.
     *
     * @param results the map for the results.
     */
    void loadResults(@NotNull Map results);
}
