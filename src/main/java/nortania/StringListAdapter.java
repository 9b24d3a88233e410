/*
 * Presents a list of strings as a LineSource without copying, so later list changes show through.
 */
package nortania;

import java.util.List;

class StringListAdapter implements LineSource
{
    private final List items;

    public StringListAdapter( List items )
    {
        this.items = items;
    }

    @Override
    public int getLineCount()
    {
        return this.items.size();
    }

    @Override
    public String getLine( int index )
    {
        // Casts each item to String, so a non-string item fails here.
        return (String) this.items.get( index );
    }
}
