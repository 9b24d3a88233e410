/*
 * Holds two read-only maps, options and extras, with a shared EMPTY instance whose maps have no
 * entries.
 */
package nortania;

import java.util.Collections;
import java.util.Map;

public class Attributes
{
    public static final Attributes EMPTY;

    private final Map options;

    private final Map extras;

    static
    {
        EMPTY = new Attributes( Collections.EMPTY_MAP, Collections.EMPTY_MAP );
    }

    /**
     * Wraps each map in an unmodifiable view, so callers of the getters cannot change entries, but
     * changes made through the original maps still show.
     */
    Attributes( Map options, Map extras )
    {
        this.options = Collections.unmodifiableMap( options );
        this.extras = Collections.unmodifiableMap( extras );
    }

    public Map getOptions()
    {
        return options;
    }

    public Map getExtras()
    {
        return extras;
    }
}
