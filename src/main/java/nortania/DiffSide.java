/*
 * One side of a diff as a line sequence, adding per-line change kinds, index arrays and range
 * lookup on top of BaseSequence. findRange reads the ranges stored for a line in the ChunkMap and
 * picks the first whose placement matches, taking range bounds from the side chosen by fromRight.
 * indexOf maps a SourceKey to a line through the Resolver. MergeResult reads the index arrays and
 * the resolver directly when it writes an applied change into a side.
 */
package nortania;

import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DiffSide extends BaseSequence implements DiffContent
{
    /**
     * Change kind per line, indexed the same way as the sequence.
     */
    private final SegmentKind[] chunks;

    final int[] sourceIndices;

    final int[] targetIndices;

    private final ChunkMap chunkMap;

    private final boolean inverted;

    private final boolean fromRight;

    @NotNull
    private final List ranges;

    @NotNull
    final Resolver resolver;

    DiffSide( SegmentKind[] chunks, int[] sourceIndices, int[] targetIndices, int[] leftIndices, String[] content, Object[] metadata, @NotNull ChunkMap chunkMap, boolean inverted, boolean fromRight, @NotNull List ranges, @NotNull Resolver resolver, @NotNull DiffAlignment source )
    {
        super( chunks, sourceIndices, content, metadata, source, fromRight );
        this.chunks = chunks;
        this.sourceIndices = targetIndices;
        this.targetIndices = leftIndices;
        this.chunkMap = chunkMap;
        this.inverted = inverted;
        this.fromRight = fromRight;
        this.ranges = ranges;
        this.resolver = resolver;
    }

    @Override
    public SegmentKind getChange( int index )
    {
        return chunks[index];
    }

    @Override
    public int getRangeEnd( int index )
    {
        // Picks the index mapping by fromRight: leftIndex for a side built from the right,
        // rightIndex otherwise.
        return fromRight ? leftIndex( index ) : rightIndex( index );
    }

    @Override
    @Nullable
    public Range findRange( int index, Placement placement )
    {
        // the map holds either a single range or an iterable of ranges
        Object ranges = chunkMap.get( index );
        // No entry for the line means no range matches at any placement.
        if ( ranges == null )
        {
            return null;
        }
        if ( ranges instanceof Range )
        {
            return matchesPlacement( (Range) ranges, index, placement, fromRight ) ? (Range) ranges : null;
        }
        // With several ranges, the first one in iteration order that matches wins.
        Iterator it = ( (Iterable) ranges ).iterator();
        while ( it.hasNext() )
        {
            Range first = (Range) it.next();
            if ( matchesPlacement( first, index, placement, fromRight ) )
            {
                return first;
            }
        }
        return null;
    }

    @Override
    public int indexOf( SourceKey key )
    {
        Location loc = resolver.resolve( key );
        if ( loc == null )
        {
            // Returns -1 when the resolver has no location for the key.
            return -1;
        }
        return loc.index;
    }

    @Override
    public boolean hasChanges()
    {
        return inverted;
    }

    /**
     * at matches when i lies in [start, end), before when the range starts at i, after when it
     * ends just after i; before and after also need start <= end. For a range 4..7, at matches 4
     * to 6, before matches 4, and after matches 6.
     */
    private static boolean matchesPlacement( Range range, int i, Placement placement, boolean fromRight )
    {
        int start = range.getStart( fromRight );
        int end = range.getEnd( fromRight );
        return placement == Placement.at && start <= i && i < end || placement == Placement.before && start <= end && start == i || placement == Placement.after && start <= end && end == i + 1;
    }
}
