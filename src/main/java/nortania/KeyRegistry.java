package nortania;

/**
 * Takes part in registering the actions of a window under their keys.
 */
public interface KeyRegistry extends ActionRegistrar {
}
