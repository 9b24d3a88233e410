package nortania;

/**
 * The File Manager's action registry: the actions by key, and the registrar
 * for new ones.
 */
public interface RegistryView extends ActionLookup, KeyRegistry {
}
