/*
 * Base of filters that decide, object by object, whether to accept it.
 */
package nortania;

public abstract class ObjectFilter {

    protected abstract boolean accepts(Object object);
}
