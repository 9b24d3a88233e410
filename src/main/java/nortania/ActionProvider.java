package nortania;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A source of actions together with their labels.
 */
public interface ActionProvider {

    /**
     * Return the actions.
     */
    @NotNull
    Set getActions();

    /**
     * Return the label to show for the action.
     */
    @Nullable
    String getLabel(@NotNull Action action);
}
