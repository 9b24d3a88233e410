/*
 * Offers to open the current comparison entry when it is a file. Execution wraps that entry
 * through the current side's archive and passes the wrapper to MainPage's editor.
 */
package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Action for opening the current file.
 */
public final class OpenFileAction2
  extends AbstractFileOperation
{
  private final MainPage opener;

  public OpenFileAction2( final FolderComparison selection, final MainPage opener )
  {
    super( selection );
    this.opener = opener;
    init();
  }

  @Override
  protected boolean checkEligible( @NotNull FolderComparison selection )
  {
    if ( !super.checkEligible( selection ) )
    {
      return false;
    }

    final FileEntry2 diff = selection.getCurrentDiff();
    // Only the current entry counts here; unlike the checksum action, the number of selected
    // differences is ignored.
    return diff != null && !diff.isDirectory(); 
  }

  protected void reveal( @NotNull FolderComparison selection )
  {
    final FileEntry2 diff = selection.getCurrentDiff();
    // Checked again at execution, so nothing opens when the current entry is missing or is a
    // directory, even if eligibility was never checked.
    if( diff == null || diff.isDirectory() )
      return;

    final ArchiveItem archive = selection.getCurrentState();
    final CopyStrategy strategy = archive.wrapEntry( diff );
    this.opener.openEditor( strategy, null );
  }

  /*
   * Operation.
   */

  @Override
  protected void execute( @NotNull Object selection )
  {
    reveal( (FolderComparison)selection );
  }

  @Override
  protected boolean isEligible( @NotNull Object selection )
  {
    return( checkEligible( (FolderComparison)selection ) );
  }
}
