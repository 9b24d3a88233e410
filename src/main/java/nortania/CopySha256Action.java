/*
 * Copy action that supplies the SHA-256 field of each selected checksum record to
 * ChecksumCopyAction.
 */
package nortania;

import org.eclipse.swt.widgets.Display;

class CopySha256Action
  extends ChecksumCopyAction
{
  final ChecksumPage owner;

  CopySha256Action( final ChecksumPage owner, String label, Display display, TableSelection tableSelection )
  {
    super( label, display, tableSelection );
    this.owner = owner;
  }

  @Override
  protected String getTextToCopy( ChecksumRecord checksum )
  {
    return( checksum.sha256 );
  }
}
