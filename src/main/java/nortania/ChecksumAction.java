/*
 * Decides whether checksum calculation is offered for the current comparison selection, collects
 * the selected non-directory entries, and hands them to a ChecksumTask started through the runner.
 * execute and isEligible cast the generic selection to FolderComparison and delegate to
 * calculateChecksums and checkEligible. ChecksumTask reads the package-visible fields later to
 * build its results dialog.
 */
package nortania;

import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class ChecksumAction
  extends AbstractFileOperation
{
  /**
   * Shared with ChecksumTask, which logs digest setup failures here.
   */
  static final Logger LOG = LoggerFactory.getLogger( "checksum" );

  final FileOperations fileContext;
  final SessionSettings toolCommands;
  final HelpRegistry results;
  final MainPage runner;

  public ChecksumAction( FileOperations fileContext, SessionSettings toolCommands, HelpRegistry results, FolderComparison comparison, MainPage runner )
  {
    super( comparison );

    this.fileContext = fileContext;
    this.toolCommands = toolCommands;
    this.results = results;
    this.runner = runner;

    init();
  }

  @Override
  protected boolean checkEligible( @NotNull FolderComparison selection )
  {
    if( !super.checkEligible( selection ) )
    {
      return( false );
    }

    FileEntry2 diff = selection.getCurrentDiff();
    // && binds tighter than ||, so this is eligible for a single current non-directory entry, or
    // whenever more than one difference is selected. With several selected directories and no
    // files, calculateChecksums then finds nothing and returns without running.
    return( diff != null && !diff.isDirectory() || selection.getDifferenceCount() > 1 );
  }

  protected void calculateChecksums( @NotNull FolderComparison selection )
  {
    // Prepare files.
    Set files = new LinkedHashSet();
    for( FileEntry2 diff : selection.getDifferences() )
    {
      if( !diff.isDirectory() )
      {
        files.add( diff );
      }
    }

    // Only directories were selected: no task is started and no dialog opens.
    if( files.isEmpty() )
    {
      return;
    }

    /*
     * Run.
     */

    ArchiveItem archive = selection.getCurrentState();
    // A base path exists only for a local file system; for other archives null is passed on to
    // ChecksumPage and its save actions.
    Path basePath = archive instanceof LocalFileSystem ? ( (LocalFileSystem)archive ).requireRoot() : null;
    String title = "Calculate Checksum";
    runner.runOperationIn( title, selection.getCurrent(),
      new ChecksumTask( this, files, archive, basePath, selection ) );
  }

  /*
   * Operation.
   */

  @Override
  protected void execute( @NotNull Object selection )
  {
    calculateChecksums( (FolderComparison)selection );
  }

  @Override
  protected boolean isEligible( @NotNull Object selection )
  {
    return( checkEligible( (FolderComparison)selection ) );
  }
}
