package nortania;

/**
 * Told when an observed model changes.
 */
public interface ContextChangeListener {
    void contextChanged();
}
