/*
 * Holds a file's lines, flags for binary, oversized and missing content, and the encoding. The
 * constructor makes sure the last entry has no line separator, appending an empty line when
 * needed, and toArray returns the lines as a String array.
 */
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

    final boolean binary;

    private final boolean sizeExceeded;

    private final boolean missing;

    final TextEncoding encoding;

    public TextLines( List segments, boolean binary, boolean sizeExceeded, boolean missing, @NotNull TextEncoding encoding )
    {
        this.missing = missing;
        this.encoding = encoding;
        // make sure the list ends with a line that has no line separator
        if ( segments.size() == 0 || TextUtil.endsWithLineSeparator( (String) segments.get( segments.size() - 1 ) ) )
        {
            // Copies before adding, so the caller's list is left as is; an empty list becomes [""]
            // and ["a\n"] becomes ["a\n", ""].
            segments = new ArrayList( segments );
            segments.add( "" );
        }
        // When no copy was made, the caller's list is kept by reference, and later changes to it
        // show here.
        this.lines = segments;
        this.binary = binary;
        this.sizeExceeded = sizeExceeded;
    }

    public List getLines()
    {
        return lines;
    }

    public boolean isBinary()
    {
        return binary;
    }

    public boolean isSizeExceeded()
    {
        return sizeExceeded;
    }

    public boolean isMissing()
    {
        return missing;
    }

    public String[] toArray()
    {
        // Passes an array generator to toArray so the result is a String array sized to the list.
        return (String[]) lines.toArray( new IntFunction()
        {
            public String[] apply( int size )
            {
                return new String[size];
            }
        } );
    }
}
