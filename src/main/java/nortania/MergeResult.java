/*
 * Ties a FileSource to its two DiffSide views and the merged sequence, and routes located lines
 * among them. applyChange locates a line on one side, then writes that location into the merged
 * sequence and into the opposite side; insertAt locates a line in the merged sequence and writes
 * it into both sides. Each write maps the line through the DiffAlignment, then walks forward over
 * lines with no mapped index before handing the result to the target's Resolver. The two hint
 * fields are built in the constructor from optional factories.
 */
package nortania;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MergeResult implements ComparisonPane
{
    final FileSource source;

    final ListBinding settings;

    @NotNull
    private final Context context;

    final DiffAlignment options;

    @NotNull
    final Attributes properties;

    final int version;

    private final boolean modified;

    private final boolean conflict;

    @Nullable
    private final String eol;

    @Nullable
    private final String mode;

    final DiffSide leftSide;

    final DiffSide rightSide;

    @NotNull
    private final List leftLines;

    @NotNull
    private final List rightLines;

    @NotNull
    final MergedSequence merged;

    @Nullable
    final HintFactory leftHint;

    @Nullable
    final HintFactory rightHint;

    @NotNull
    final LineVisibility layout;

    @NotNull
    final Settings diffOptions;

    MergeResult( @NotNull FileSource source, @NotNull ListBinding childViewId, @NotNull Context settings, @NotNull DiffAlignment options, @NotNull Attributes properties, int version, boolean modified, boolean conflict, boolean selected, @Nullable String eol, @Nullable String mode, @NotNull List leftLines, @NotNull List rightLines, @NotNull DiffSide leftSide, @NotNull DiffSide rightSide, @NotNull MergedSequence merged, @Nullable HintFactory layoutHint, @Nullable HintFactory labelStorage, @NotNull LineVisibility layout, @NotNull Settings color )
    {
        this.source = source;
        this.settings = childViewId;
        this.context = settings;
        this.options = options;
        this.properties = properties;
        this.version = version;
        this.modified = modified;
        this.conflict = conflict;
        this.eol = eol;
        this.mode = mode;
        this.leftSide = leftSide;
        this.rightSide = rightSide;
        this.leftLines = leftLines;
        this.rightLines = rightLines;
        this.merged = merged;
        // Each factory runs during construction and receives this, so it sees the fields assigned
        // above while the hints and later fields are still unset; a null factory gives a null
        // hint.
        this.leftHint = layoutHint != null ? layoutHint.create( this ) : null;
        this.rightHint = labelStorage != null ? labelStorage.create( this ) : null;
        this.layout = layout;
        this.diffOptions = color;
    }

    @Override
    public String toString()
    {
        return source + " (version=" + version + ")";
    }

    public DiffSide getSide( boolean left )
    {
        return left ? leftSide : rightSide;
    }

    @NotNull
    public MergedSequence getMerged()
    {
        return merged;
    }

    @NotNull
    @Override
    public List getItems( boolean left )
    {
        return left ? leftLines : rightLines;
    }

    @Override
    public void appendTo( StringBuilder sb )
    {
        // Writes nothing when both are null; otherwise appends for example " (EOL: e, Mode: m)",
        // with the comma only when both are present.
        if ( eol == null && mode == null )
        {
            return;
        }
        sb.append( " (" );
        if ( eol != null )
        {
            sb.append( "EOL: " );
            sb.append( eol );
        }
        if ( mode != null )
        {
            if ( eol != null )
            {
                sb.append( ", " );
            }
            sb.append( "Mode: " );
            sb.append( mode );
        }
        sb.append( ")" );
    }

    @Override
    public void applyChange( boolean pane, SourceKey key, int index, boolean checked )
    {
        // A true pane selects the left side.
        DiffSide sd = pane ? leftSide : rightSide;
        // An unchecked index must be a line of the side; a checked index must fall inside
        // targetIndices, which locate reads through.
        Assertions.assertTrue( !checked && index >= 0 && index < sd.getCount() || checked && index >= 0 && index < sd.targetIndices.length );
        // The location is resolved on the chosen side first; both writes below depend on it.
        Location l = locate( key, index, checked, sd.targetIndices, sd.sourceIndices, sd.resolver );
        writeMerged( key, l, pane );
        writeOther( key, l, pane );
    }

    @Override
    public void insertAt( SourceKey key, int i, boolean source )
    {
        // The same index bounds as applyChange, checked against the merged sequence's arrays.
        Assertions.assertTrue( !source && i >= 0 && i < merged.getCount() || source && i >= 0 && i < merged.rightIndices.length );
        Location l = locate( key, i, source, merged.rightIndices, merged.leftIndices, merged.resolver );
        // The one merged location is written into the left side and then into the right side.
        writeSide( key, l, true );
        writeSide( key, l, false );
    }

    @Override
    @Nullable
    public LayoutHint getSelection( boolean min )
    {
        return min ? leftHint : rightHint;
    }

    @Override
    public boolean isActive()
    {
        // Active when either the modified or the conflict flag is set.
        return modified || conflict;
    }

    @Override
    public boolean isValid()
    {
        return source.recursive;
    }

    public FileSource getContents()
    {
        return source;
    }

    private Location locate( SourceKey key, int index, boolean source, int[] a, int[] b, Resolver resolver )
    {
        // With source set, the start index is translated through a; otherwise it is used as is.
        int index2 = source ? a[index] : index;
        int query = 0;
        int line = 0;
        // walk backwards to the nearest line that has a mapped index
        for ( int i = index; i >= 0; --i )
        {
            query = source ? index : b[i];
            if ( query >= 0 )
            {
                break;
            }
            line++;
        }
        // Fails when every entry from index down to 0 was negative.
        Assertions.assertTrue( query >= 0 );
        return resolver.resolve( key, index2, query, line );
    }

    private void writeMerged( SourceKey key, Location loc, boolean left )
    {
        // Maps the located line to this pane's line index and then to a unified line; both must
        // exist.
        int lineIndex = options.getLineIndex( loc.line, left );
        Assertions.assertTrue( lineIndex >= 0 );
        int unified = options.findUnifiedLine( lineIndex, true );
        Assertions.assertTrue( unified >= 0 );
        // Starts at the merged position of the unified line.
        int r = merged.rightIndices[unified];
        int count2 = loc.count;
        int length = 0;
        // advance over following lines without a mapped index
        while ( r < merged.leftIndices.length - 1 && count2 > 0 && merged.leftIndices[r + 1] == -1)
        {
            r++;
            count2--;
            length++;
        }
        // r has moved at most loc.count steps over trailing -1 entries of leftIndices, stopping at
        // the array end; with count 3 and two -1 entries after r, r advances 2 and length is 2.
        merged.resolver.resolve( key, r, unified, length );
    }

    private void writeSide( SourceKey key, Location loc, boolean left )
    {
        // insertAt uses this to map through the unified index, while writeOther maps through this
        // pane's line index and writes to the opposite side.
        writeSideAt( key, loc, options.getUnifiedIndex( loc.line ), left );
    }

    private void writeOther( SourceKey key, Location loc, boolean left )
    {
        writeSideAt( key, loc, options.getLineIndex( loc.line, left ), !left );
    }

    private void writeSideAt( SourceKey key, Location loc, int lineIndex, boolean left )
    {
        Assertions.assertTrue( lineIndex >= 0 );
        DiffSide sd = left ? leftSide : rightSide;
        // Converts the line index into a line on the target side, which must be non-negative.
        int un = options.findLine( lineIndex, left, !left );
        Assertions.assertTrue( un >= 0 );
        int r = sd.targetIndices[un];
        int count2 = loc.count;
        int length = 0;
        // advance over following lines without a mapped index
        while ( r < sd.sourceIndices.length - 1 && count2 > 0 && sd.sourceIndices[r + 1] == -1)
        {
            r++;
            count2--;
            length++;
        }
        // Same bounded forward walk as writeMerged, over this side's sourceIndices.
        sd.resolver.resolve( key, r, un, length );
    }

    @NotNull
    @Override
    public DiffDocument getModel()
    {
        // The merged sequence serves as the model and each DiffSide as a view.
        return getMerged();
    }

    @Override
    public DiffContent getView( boolean leftSideView )
    {
        return getSide( leftSideView );
    }
}
