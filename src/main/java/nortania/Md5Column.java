/*
 * Table column showing the MD5 value of each ChecksumRecord; elements must be ChecksumRecord
 * instances.
 */
package nortania;

import org.jetbrains.annotations.NotNull;

class Md5Column
  extends TextColumn
{
  final ChecksumPage owner;

  Md5Column( final ChecksumPage owner, String name )
  {
    super( name );
    this.owner = owner;
  }

  public String getMd5( @NotNull ChecksumRecord record )
  {
    return( record.md5 );
  }

  @Override
  public String getValue( @NotNull Object element )
  {
    return getMd5( (ChecksumRecord)element );
  }
}
