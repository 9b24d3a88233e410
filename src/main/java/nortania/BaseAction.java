package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * An action that always has a name.
 */
public abstract class BaseAction extends Action {

    protected BaseAction(@NotNull String name) {
        super(name);
    }
}
