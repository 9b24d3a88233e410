/*
 * Dialog that lists computed checksums in a four-column table and offers copy and save actions
 * through a context menu. The constructor only stores the records and collaborators; createContent
 * builds the table, creates six actions bound to one shared table selection, and lays the table
 * out to fill the panel. The base path and file factory are used only to construct the save
 * actions.
 */
package nortania;

import java.nio.file.Path;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ChecksumPage
  extends ShellDialog
{
  /**
   * ChecksumRecord objects in the order ChecksumTask produced them, one per file; shown without
   * sorting or copying.
   */
  private final List checksums;
  /**
   * Null when the files did not come from a local file system; handed unchanged to each save
   * action.
   */
  private final Path basePath;
  private final FileOperations fileFactory;
  private final SessionSettings toolHost;

  protected ChecksumPage( List checksums, String context, @Nullable Path basePath, FileOperations fileFactory, SessionSettings toolHost, HelpRegistry help, PanelContext ctx )
  {
    super( 2160, "fmChecksum", ctx );

    this.checksums = checksums;
    this.basePath = basePath;
    this.fileFactory = fileFactory;
    this.toolHost = toolHost;

    setTitle( context );
    setHelp( "checksum", help );
  }

  @Override
  protected @NotNull Control createContent( @NotNull Composite parent )
  {
    Composite composite = ControlFactory.createThemedPanel( parent );

    ResultsTable table = new ResultsTable( false, composite );
    table.addColumn( new ChecksumNameColumn( this, "Name" ), true, 200 );
    table.addColumn( new Md5Column( this, "MD5" ), true, 200 );
    table.addColumn( new Sha1Column( this, "SHA-1" ), true, 200 );
    table.addColumn( new Sha256Column( this, "SHA-256" ), true, 200 );
    table.setHeaderVisible( true );
    // The row hint follows the number of records, bounded by 3 and 7, so short lists keep a
    // minimum height and long lists scroll.
    table.setSizeHint( Ranges.clamp( 3, checksums.size(), 7 ), 500 );
    table.setItems( checksums );

    this.toolHost.getCheckSumColumn().attach( table );

    /*
     * Create actions.
     */

    TableSelection tableSelection = TableSelection.of( table );

    Display display = parent.getDisplay();

    final CopyMd5Action copyMd5Action = new CopyMd5Action( this, "Copy MD5", display, tableSelection );
    final CopySha1Action copySha1Action = new CopySha1Action( this, "Copy SHA-1", display, tableSelection );
    final CopySha256Action copySha256Action = new CopySha256Action( this, "Copy SHA-256", display, tableSelection );
    final SaveMd5Action saveMd5Action = new SaveMd5Action( this, "Save MD5", "md5", basePath, this.fileFactory, tableSelection, this.getContext() );
    final SaveSha1Action saveSha1Action = new SaveSha1Action( this, "Save SHA-1", "sha1", basePath, this.fileFactory, tableSelection, this.getContext() );
    final SaveSha256Action saveSha256Action = new SaveSha256Action( this, "Save SHA-256", "sha256", basePath, this.fileFactory, tableSelection, this.getContext() );

    /*
     * Apply to table.
     */

    table.setContextMenu( ( MenuBuilder2 a ) ->
    {
      a.addItem( copyMd5Action );
      a.addItem( copySha1Action );
      a.addItem( copySha256Action );
      // Separates the copy group from the save group in the menu.
      a.markSeparatorNeeded();
      a.addItem( saveMd5Action );
      a.addItem( saveSha1Action );
      a.addItem( saveSha256Action );
    } );

    /*
     * Compose dialog.
     */

    LayoutBuilder layoutBuilder = LayoutBuilder.forComposite( composite );
    layoutBuilder.addFillColumn();
    // One fill column and one fill row let the table grow with the dialog.
    int rowIndex = layoutBuilder.addFillRow();
    layoutBuilder.addControl( table.getControl(), rowIndex, 0 );

    return( composite );
  }
}
