package nortania;

/**
 * The registry of the program's shared services, made by {@code SyncRegistryFactory}; it hosts the program's
 * notifications.
 */
public interface SyncRegistry extends NotificationsHost {
}
