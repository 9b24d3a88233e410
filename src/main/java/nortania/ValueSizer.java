package nortania;

/**
 * Measures the size of values, e.g. to keep a cache within a limit.
 */
public abstract class ValueSizer {

    protected abstract long sizeOf(Object value);
}
