package nortania;

/**
 * Is told when the program's preferences have changed.
 */
@FunctionalInterface
public interface PreferencesListener {

    void preferencesChanged();
}
