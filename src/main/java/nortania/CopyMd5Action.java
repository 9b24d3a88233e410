/*
 * Copy action that supplies the MD5 field of each selected checksum record to ChecksumCopyAction.
 */
package nortania;

import org.eclipse.swt.widgets.Display;

class CopyMd5Action
  extends ChecksumCopyAction
{
  final ChecksumPage owner;

  CopyMd5Action( final ChecksumPage owner, String label, Display display, TableSelection tableSelection )
  {
    super( label, display, tableSelection );
    this.owner = owner;
  }

  @Override
  protected String getTextToCopy( ChecksumRecord checksum )
  {
    return( checksum.md5 );
  }
}
