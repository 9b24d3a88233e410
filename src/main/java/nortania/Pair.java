/*
 * Holds two values in public final fields, set once by the constructor exactly as given, null
 * included.
 */
package nortania;

public class Pair<A, B> {

    public final A first;
    public final B second;

    public Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }
}
