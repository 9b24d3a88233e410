/*
 * Immutable value holding before and after counts and a wrap flag, with value-based equality and
 * hashing and one shared DEFAULT instance.
 */
package nortania;

public class ContextSettings
{
    public static final ContextSettings DEFAULT;

    private final int before;

    private final int after;

    private final boolean wrap;

    static
    {
        DEFAULT = new ContextSettings( 3, 3, false );
    }

    /**
     * The constructor is private, so code outside this class cannot create instances and must use
     * DEFAULT.
     */
    private ContextSettings( int before, int after, boolean wrap )
    {
        this.before = before;
        this.after = after;
        this.wrap = wrap;
    }

    @Override
    public int hashCode()
    {
        // Folds the fields in order with factor 31; for DEFAULT this gives (3*31+3)*31+0 = 2976.
        int result = this.before;
        result = 31 * result + this.after;
        result = 31 * result + ( this.wrap ? 1 : 0 );
        return result;
    }

    @Override
    public boolean equals( Object that )
    {
        // Compares the exact class rather than using instanceof; null or any other class yields
        // false.
        if ( that != null && that.getClass() == ContextSettings.class )
        {
            ContextSettings v = (ContextSettings) that;
            return this.before == v.before && this.after == v.after && this.wrap == v.wrap;
        }
        return false;
    }

    public int getBefore()
    {
        return this.before;
    }

    public int getAfter()
    {
        return this.after;
    }

    public boolean isWrap()
    {
        return this.wrap;
    }
}
