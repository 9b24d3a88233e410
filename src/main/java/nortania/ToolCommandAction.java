/*
 * Runs a user-configured external tool for the current comparison selection. The constructor reads
 * the placeholder ids used by the tool's command. matches uses these ids to decide whether the
 * current selection fits. launch fills a variable map with paths of the current entry and its
 * folder, expands the command, resolves the working directory and starts the process inside
 * executor.execute. Parse and launch errors are logged and shown as dialogs, not thrown.
 */
package nortania;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import com.miratra.encoding.io.CharsetWriters;
import com.miratra.encoding.io.PathUtil;
import com.miratra.common.io.ProcessLauncher;
import com.miratra.encoding.io.StreamException;

import org.jetbrains.annotations.NotNull;

/**
 * Action for execution of custom tools.
 */
public final class ToolCommandAction
  extends AbstractFileOperation
{
  private static final Logger LOG = LoggerFactory.getLogger( "tool" );

  /**
   * Each type's getName() is compared with the command's placeholder ids in the constructor and in
   * matches; putPath stores a path for that type in the variable map.
   */
  public static final FileTypeId FILE = new FileTypeId( "file", "File" );
  private static final FileTypeId DIRECTORY = new FileTypeId( "dir", "Directory" );
  public static final FileTypeId FILE_OR_DIRECTORY = new FileTypeId( "fileOrDir", "File or Directory" );
  public static final FileTypeId CURRENT_DIRECTORY = new FileTypeId( "currentDir", "Current Directory" );

  public static final List FILE_TYPES = Collections.unmodifiableList( Arrays.asList( FILE, DIRECTORY, FILE_OR_DIRECTORY, CURRENT_DIRECTORY ) );

  private final ToolSettings toolSettings;
  private final ProcessSettings executor;
  private final PanelContext context;

  /**
   * String placeholder ids found in the tool command, read once at construction.
   */
  private final Set selectedTypes;

  /**
   * True when the command uses the file or fileOrDir placeholder; computed once in the
   * constructor.
   */
  private final boolean filesAllowed;

  public ToolCommandAction( ToolSettings command, @NotNull FolderComparison comparison, ProcessSettings executor, PanelContext ctx )
  {
    super( comparison );

    this.toolSettings = command;
    this.executor = executor;
    this.context = ctx;
    this.selectedTypes = command.getCommand().getPlaceholders();

    boolean filesAllowedValue = false;
    for( final Iterator it = selectedTypes.iterator(); it.hasNext(); )
    {
      final String typeId = (String)it.next();
      if( FILE.getName().equals( typeId ) || FILE_OR_DIRECTORY.getName().equals( typeId ) )
      {
        filesAllowedValue = true;
        break;
      }
    }
    this.filesAllowed = filesAllowedValue;

    setName( command.getName() );
    
    init();
  }

  @Override
  protected boolean checkEligible( @NotNull FolderComparison selection )
  {
    return super.checkEligible( selection ) && matches( selection );
  }

  protected void launch( @NotNull FolderComparison selection )
  {
    final LocalFileSystem left = selection.getCurrentFile();
    final ResolvedCommand command = toolSettings.getCommand();
    final FileEntry2 diff = selection.getCurrentDiff();
    // Paths are computed before the work is handed to the executor, so the lambda sees the
    // selection as it was at launch. folder is null when there is no local file system.
    final Path folder = left != null ? left.requireRoot() : null;
    // Null when there is no local file system or no current entry.
    final Path diffFile = left != null && diff != null ? left.resolveEntry( diff ) : null;
    final String workingDir = toolSettings.getWorkingDirectory();

    executor.execute( () ->
    {
      /*
       * Prepare and expand variables.
       */

      final Map variablesMap = new HashMap();

      if( diffFile != null )
      {
        // For a current directory, dir and fileOrDir both receive that directory and file stays
        // unset. For a file, dir receives the containing folder: with folder /p and file /p/a.txt,
        // file and fileOrDir are /p/a.txt, and dir and currentDir are /p.
        if( diff.isDirectory() )
        {
          DIRECTORY.putPath( diffFile.toString(), variablesMap );
          FILE_OR_DIRECTORY.putPath( diffFile.toString(), variablesMap );
        }
        else
        {
          FILE.putPath( diffFile.toString(), variablesMap );
          // folder is non-null here, because diffFile is only set when a local file system exists.
          DIRECTORY.putPath( folder.toString(), variablesMap );
          FILE_OR_DIRECTORY.putPath( diffFile.toString(), variablesMap );
        }
        CURRENT_DIRECTORY.putPath( folder.toString(), variablesMap );
      }
      else
      {
        // With no current entry, the folder fills dir, fileOrDir and currentDir; file stays unset.
        if( folder != null )
        {
          DIRECTORY.putPath( folder.toString(), variablesMap );
          FILE_OR_DIRECTORY.putPath( folder.toString(), variablesMap );
          CURRENT_DIRECTORY.putPath( folder.toString(), variablesMap );
        }
      }

      // Placeholders without an entry in the map look up as null.
      final Function variables = variablesMap::get;

      final List pieces;
      try
      {
        // An IOException from expand means the command could not be parsed; the error is shown and
        // nothing is launched.
        pieces = Arrays.asList( command.expand( variables ) );
      }
      catch( IOException e )
      {
        final String program = command.getCommand();
        final String parameters = command.getParameters();
        LOG.error( "Failed to parse tool command line:\ncommand: " + program + "\nparameters: " + parameters, e );
        MessageDialogs.showError( null, "Tool " + getName(), "Failed to parse the command for the tool.", "The command\n\n" + program + "\n" + parameters + "\n\ncould not be parsed. Details: " + e.getMessage(), false, this.context );
        return;
      }

      Path workingDirectory = null;
      if( workingDir != null )
      {
        // A null result from PathUtil.parse is treated as an invalid working directory and stops
        // the launch.
        workingDirectory = PathUtil.parse( workingDir );
        if( workingDirectory == null )
        {
          final String program = command.getCommand();
          final String parameters = command.getParameters();
          LOG.error( "Invalid working directory:\ncommand: " + program + "\nparameters: " + parameters + "\nworking directory: " + workingDir );
          MessageDialogs.showError( null, "Tool " + getName(), "Failed to parse the working directory for the tool.", "The command\n\n" + program + "\n" + parameters + "\n\ncontains the invalid working directory: \n\n" + workingDir, false, this.context );
          return;
        }
      }

      // Without a configured working directory the current folder is used, which is itself null
      // when there is no local file system.
      if( workingDirectory == null )
      {
        workingDirectory = folder;
      }

      /*
       * Run command.
       */

      final String commandLine = CharsetWriters.join( pieces );

      try
      {
        LOG.info( "Tool: " + commandLine );
        final ProcessLauncher launcher = new ProcessLauncher( pieces, this.executor );
        launcher.setWorkingDirectory( workingDirectory );
        launcher.start();
      }
      catch( StreamException ex )
      {
        LOG.error( "Failed to reveal", ex );
        MessageDialogs.showError( null, "Tool " + getName(), "Failed to launch the tool.", "The command\n\n" + commandLine + "\n\nfailed to execute. Details: " + ex.getMessage(), false, this.context );
      }
    } );
  }

  public boolean isFilesAllowed()
  {
    return( filesAllowed );
  }

  /**
   * Applies matches to the operation's context without the base class's eligibility check.
   */
  public boolean isApplicable()
  {
    return( matches( (FolderComparison)getContext() ) );
  }

  /**
   * Each placeholder type the command uses adds a constraint, and any failed constraint returns
   * false. file needs a current non-directory entry whose name fits the tool's file pattern. dir
   * needs the current entry to be absent or a directory. fileOrDir allows at most one difference.
   * currentDir adds no check of its own. Any of these types also requires a local file system. A
   * command using both file and dir placeholders therefore never matches.
   */
  private boolean matches( @NotNull FolderComparison selection )
  {
    final LocalFileSystem left = selection.getCurrentFile();

    boolean enabled;

    final FileEntry2 diff = selection.getCurrentDiff();
    enabled = false;

    if( selectedTypes.contains( FILE.getName() ) )
    {
      if( diff == null || diff.isDirectory() )
      {
        return( false );
      }

      if( !Patterns.toPredicate( toolSettings.getFilePattern() ).test( diff.getName() ) )
      {
        return( false );
      }

      enabled = true;
    }

    if( selectedTypes.contains( DIRECTORY.getName() ) )
    {
      if( diff != null && !diff.isDirectory() )
      {
        return( false );
      }

      enabled = true;
    }

    if( selectedTypes.contains( FILE_OR_DIRECTORY.getName() ) )
    {
      if( selection.getDifferenceCount() > 1 )
      {
        return( false );
      }

      enabled = true;
    }
    
    if( selectedTypes.contains( CURRENT_DIRECTORY.getName() ) )
    {
      enabled = true;
    }

    // Without any type restriction the tool is always applicable.
    return( !enabled || left != null );
  }

  /*
   * Operation.
   */

  @Override
  protected void execute( @NotNull Object selection )
  {
    launch( (FolderComparison)selection );
  }

  @Override
  protected boolean isEligible( @NotNull Object selection )
  {
    return( checkEligible( (FolderComparison)selection ) );
  }
}
