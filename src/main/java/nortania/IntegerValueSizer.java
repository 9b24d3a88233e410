package nortania;

/**
 * A sizer that uses the integer held by a pair.
 */
class IntegerValueSizer extends ValueSizer {

    IntegerValueSizer(ConfirmDialog owner) {
        super();
        this.owner = owner;
    }

    protected long sizeOfPair(Pair y)
    {
        // Throws ClassCastException when the pair's first value is not an Integer.
        return ((Integer) y.first).intValue();
    }

    @Override
    protected long sizeOf(Object o)
    {
        // Every sized object must be a Pair.
        return sizeOfPair((Pair) o);
    }

    final ConfirmDialog owner;
}
