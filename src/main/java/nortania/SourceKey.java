/*
 * Wraps a name; without an equals override, keys compare by identity.
 */
package nortania;

public class SourceKey
{
    private final String text;

    public SourceKey( String name )
    {
        this.text = name;
    }

    @Override
    public String toString()
    {
        return this.text;
    }
}
