/*
 * Table column showing the SHA-1 value of each ChecksumRecord; elements must be ChecksumRecord
 * instances.
 */
package nortania;

import org.jetbrains.annotations.NotNull;

class Sha1Column
  extends TextColumn
{
  final ChecksumPage owner;

  Sha1Column( final ChecksumPage owner, String name )
  {
    super( name );
    this.owner = owner;
  }

  public String getSha1( @NotNull ChecksumRecord record )
  {
    return( record.sha1 );
  }

  @Override
  public String getValue( @NotNull Object element )
  {
    return getSha1( (ChecksumRecord)element );
  }
}
