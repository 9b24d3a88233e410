/*
 * The merged line sequence, adding per-line index maps to the left and right, a read-only ranges
 * list, a read-only conflicts list and a Resolver that MergeResult also writes through.
 * getDiffBlock classifies a line by the sides it maps to, and getLineInfo finds the conflict
 * covering a line.
 */
package nortania;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MergedSequence extends BaseSequence implements DiffDocument
{
    final int[] leftIndices;

    final int[] rightIndices;

    @NotNull
    private final List ranges;

    @NotNull
    private final List conflicts;

    @NotNull
    final Resolver resolver;

    MergedSequence( SegmentKind[] chunks, int[] sourceIndices, int[] targetIndices, int[] leftIndices, String[] content, Object[] metadata, @NotNull List ranges, @NotNull List conflicts, @NotNull Resolver resolver, DiffAlignment source )
    {
        super( chunks, sourceIndices, content, metadata, source, false );
        this.leftIndices = targetIndices;
        this.rightIndices = leftIndices;
        // Unmodifiable views only; changes made through the caller's lists still show here.
        this.ranges = Collections.unmodifiableList( ranges );
        this.conflicts = Collections.unmodifiableList( conflicts );
        this.resolver = resolver;
    }

    @Override
    public int getLeftIndex( int index )
    {
        return leftIndex( index );
    }

    @Override
    public int getRightIndex( int index )
    {
        return rightIndex( index );
    }

    @Override
    public ChangeSide getDiffBlock( int index )
    {
        int leftIndex = leftIndex( index );
        int rightIndex = rightIndex( index );
        // With no ranges, every line reports both.
        if ( this.ranges.isEmpty() )
        {
            return ChangeSide.both;
        }
        // Otherwise a line mapped on one side only reports that side; a line mapped on both sides
        // or on neither reports both.
        if ( leftIndex >= 0 )
        {
            if ( rightIndex >= 0 )
            {
                return ChangeSide.both;
            }
            return ChangeSide.left;
        }
        if ( rightIndex >= 0 )
        {
            return ChangeSide.right;
        }
        return ChangeSide.both;
    }

    @Override
    public int indexOf( SourceKey key )
    {
        Location loc = this.resolver.resolve( key );
        // Returns -1 for a key the resolver does not know.
        return loc != null ? loc.index : -1;
    }

    @NotNull
    @Override
    public List getLines()
    {
        return this.conflicts;
    }

    @Override
    @Nullable
    public ConflictRange getLineInfo( int i )
    {
        // Linear scan with inclusive bounds where the first covering conflict wins, e.g. a
        // conflict 2..4 matches 2, 3 and 4; returns null when none covers i.
        for ( ConflictRange lineInfo : (List<ConflictRange>) this.conflicts )
        {
            if ( i >= lineInfo.getStart() && i <= lineInfo.getEnd() )
            {
                return lineInfo;
            }
        }
        return null;
    }
}
