/*
 * Table column showing the SHA-256 value of each ChecksumRecord; elements must be ChecksumRecord
 * instances.
 */
package nortania;

import org.jetbrains.annotations.NotNull;

class Sha256Column
  extends TextColumn
{
  final ChecksumPage owner;

  Sha256Column( final ChecksumPage owner, String name )
  {
    super( name );
    this.owner = owner;
  }

  public String getSha256( @NotNull ChecksumRecord record )
  {
    return( record.sha256 );
  }

  @Override
  public String getValue( @NotNull Object element )
  {
    return getSha256( (ChecksumRecord)element );
  }
}
