/*
 * Save action that supplies the SHA-1 field of each selected checksum record to
 * ChecksumSaveAction, together with the type name and base path.
 */
package nortania;

import java.nio.file.Path;

class SaveSha1Action
  extends ChecksumSaveAction
{
  final ChecksumPage owner;

  SaveSha1Action( final ChecksumPage owner, String label, String typeName, Path basePath, FileOperations fileFactory, TableSelection selection, PanelContext ctx )
  {
    super( label, typeName, basePath, fileFactory, selection, ctx );
    this.owner = owner;
  }

  @Override
  protected String getTextToSave( ChecksumRecord checksum )
  {
    return( checksum.sha1 );
  }
}
