/*
 * Dialog page that asks for a target file path for a given source path. createControl builds a
 * text field, installs path completion relative to the source's folder, and preselects the file
 * name when the target equals the source. validate turns the entered text into an absolute target
 * path and rejects unparsable text, relative input without an absolute source, and the source
 * itself. validate assigns targetPath before its later checks, so getTargetPath returns the
 * initial target until validate first parses an entry, and the last parsed value after that.
 */
package nortania;

import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;

import com.miratra.common.io.IoContext;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class TargetFilePage
    extends DialogPage
    implements Validatable
{
  private final Path sourcePath;

  /**
   * Created in createControl; validate recognises it by identity.
   */
  private ContextInfo targetField;
  private Path targetPath;

  public TargetFilePage( Path sourcePath, Path targetPath, String context, String name, String icon, String description, PanelContext ctx )
  {
    super( 2160, "fmTargetFile", name, icon, ctx );
    
    this.sourcePath = sourcePath;
    this.targetPath = targetPath;

    setTitle( context );
    getHeaderLabel().setText( description );
  }

  @Override
  protected @NotNull Control createControl( @NotNull Composite parent )
  {
    Composite composite = ControlFactory.createThemedPanel( parent );

    /*
     * Create fields. 
     */

    this.targetField = ContextInfo.create( "Target File", composite );
    this.targetField.setColumns( 30 );
    final String initialTarget = targetPath.toString();
    this.targetField.setText( initialTarget );

    final PathCompleter targetCompletion = new PathCompleter( IoContext.getDefault(), false );
    // The completion base directory and the name preselection apply only to an absolute source
    // path.
    if( sourcePath.isAbsolute() )
    {
      if( sourcePath.equals( targetPath ) )
      {
        Path fileName = targetPath.getFileName();
        if( fileName != null )
        {
          final String filename = fileName.toString();
          // Selects only the name part, e.g. for "/a/b/report.txt" it selects "report.txt", so
          // typing replaces the name and keeps the folder.
          if( initialTarget.endsWith( filename ) )
            this.targetField.select( initialTarget.length() - filename.length(), initialTarget.length() );
        }
      }
      targetCompletion.setBaseDirectory( sourcePath.getParent() );
    }
    targetCompletion.install( this.targetField.getControl() );
    
    // Registers this page as the validator of the field.
    getEditorRegistry().registerCheckingEditor( this.targetField, this );

    /*
     * Build layout.
     */

    LayoutBuilder layoutBuilder = LayoutBuilder.forComposite( composite );
    layoutBuilder.addColumn2();
    layoutBuilder.addColumnOfSecondaryWidth();
    layoutBuilder.addFillColumn();
    int rowIndex = layoutBuilder.addRow();
    layoutBuilder.addWidgetAt( this.targetField, rowIndex, 0 );

    return( composite );
  }

  @Override
  public void validate( @NotNull InputField theField )
    throws ValidationException
  {
    if( theField == targetField )
    {
      String targetFileName = targetField.getText();
      // Null text is rejected outright.
      if( targetFileName == null )
      {
        throw new ValidationException();
      }

      // Replace a trailing ".*" by the source extension.
      if( targetFileName.endsWith( ".*" ) )
      {
        // Example: source "data.tar.gz" and target "copy.*" give "copy.gz", because only the text
        // after the last dot is used. A dot at index 0, as in ".profile", or no dot at all leaves
        // the ".*" unchanged.
        String sourceFileName = sourcePath.getFileName().toString();
        int dot_position = sourceFileName.lastIndexOf( '.' );
        if( dot_position > 0 )
        {
          targetFileName = targetFileName.substring( 0, targetFileName.length() - 2 ) + sourceFileName.substring( dot_position );
        }
      }

      try
      {
        // Paths.get throws InvalidPathException for text the default file system cannot represent.
        this.targetPath = Paths.get( targetFileName );
      }
      catch( InvalidPathException e )
      {
        throw new ValidationException( "No valid path." );
      }

      // Create absolute path.
      if( !this.targetPath.isAbsolute() )
      {
        if( sourcePath.isAbsolute() )
        {
          // A relative target is resolved next to the source: source "/a/b/x.txt" and target
          // "../y.txt" give "/a/y.txt".
          targetPath = sourcePath.resolveSibling( targetPath ).normalize();
        }
        else
        {
          throw new ValidationException( "Provide an absolute path." );
        }
      }

      // Compared after normalize, so dot segments cannot disguise the source path; the source
      // itself is compared as given.
      if( sourcePath.equals( targetPath.normalize() ) )
      {
        throw new ValidationException( "Can't overwrite same path." );
      }
    }
  }

  public Path getTargetPath()
  {
    return targetPath;
  }
}
