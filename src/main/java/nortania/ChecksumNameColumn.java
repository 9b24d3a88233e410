/*
 * Table column showing the file name of each ChecksumRecord, left-aligned.
 */
package nortania;

import org.jetbrains.annotations.NotNull;

class ChecksumNameColumn
  extends TextColumn
{
  final ChecksumPage owner;

  ChecksumNameColumn( final ChecksumPage owner, String name )
  {
    super( name );
    this.owner = owner;
    setAlignment( Align.LEFT );
  }

  public String getName( @NotNull ChecksumRecord record )
  {
    return( record.name );
  }

  @Override
  public String getValue( @NotNull Object element )
  {
    // Table elements must be ChecksumRecord instances, otherwise the cast throws
    // ClassCastException.
    return getName( (ChecksumRecord)element );
  }
}
