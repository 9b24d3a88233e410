package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * The registry of the program's shared services, made by {@code SyncRegistryFactory}; it hosts the program's
 * notifications.
 */
public interface SyncRegistry extends NotificationsHost {

    /**
     * Returns the actions of the tool bar group with the given name, in order; empty if the group has none.
     */
    @NotNull
    java.util.List<? extends Action> get(@NotNull String group);
}
