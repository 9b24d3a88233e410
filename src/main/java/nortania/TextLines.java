package nortania;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntFunction;

import com.miratra.util.io.TextEncoding;
import com.miratra.util.io.TextUtil;

import org.jetbrains.annotations.NotNull;

public final class TextLines
{
    final List lines;

    final boolean trailingNewline;

    private final boolean ignoreCase;

    private final boolean ignoreWhitespace;

    final TextEncoding separator;

    public TextLines( List segments, boolean keepEmpty, boolean ignoreCase, boolean ignoreWhitespace, @NotNull TextEncoding separator )
    {
        this.ignoreWhitespace = ignoreWhitespace;
        this.separator = separator;
        // make sure the list ends with a line that has no line separator
        if ( segments.size() == 0 || TextUtil.endsWithLineSeparator( (String) segments.get( segments.size() - 1 ) ) )
        {
            segments = new ArrayList( segments );
            segments.add( "" );
        }
        this.lines = segments;
        this.trailingNewline = keepEmpty;
        this.ignoreCase = ignoreCase;
    }

    public List getLines()
    {
        return lines;
    }

    public boolean hasTrailingNewline()
    {
        return trailingNewline;
    }

    public boolean isIgnoreCase()
    {
        return ignoreCase;
    }

    public boolean isIgnoreWhitespace()
    {
        return ignoreWhitespace;
    }

    public String[] toArray()
    {
        return (String[]) lines.toArray( new IntFunction()
        {
            public String[] apply( int size )
            {
                return new String[size];
            }
        } );
    }
}
