/*
 * Save action that supplies the SHA-256 field of each selected checksum record to
 * ChecksumSaveAction, together with the type name and base path.
 */
package nortania;

import java.nio.file.Path;

class SaveSha256Action
  extends ChecksumSaveAction
{
  final ChecksumPage owner;

  SaveSha256Action( final ChecksumPage owner, String label, String typeName, Path basePath, FileOperations fileFactory, TableSelection tableSelection, PanelContext ctx )
  {
    super( label, typeName, basePath, fileFactory, tableSelection, ctx );
    this.owner = owner;
  }

  @Override
  protected String getTextToSave( ChecksumRecord checksum )
  {
    return( checksum.sha256 );
  }
}
