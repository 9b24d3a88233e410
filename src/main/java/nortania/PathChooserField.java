/*
 * Path text field whose browse opens either a file chooser or a directory chooser, switched by
 * setDirectoryMode. It also accepts files dropped onto its text.
 */
package nortania;

import java.nio.file.Path;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class PathChooserField extends PathField {
  
  private boolean directoryMode;

  public static PathChooserField create(String shortMnemonic, PanelContext context, @NotNull Composite parentControl) {
    // The text is sized to 30 columns, and drop support that feeds the field's path consumer is
    // installed on it.
    ContextInfo info = ContextInfo.create(shortMnemonic, parentControl);
    info.setColumns(30);
    Text pathText = info.getControl();
    TextFields.setup(pathText);
    final PathChooserField field = new PathChooserField(info, context, parentControl);
    final FileDropSupport dropSupport = new FileDropSupport(field.getPathConsumer(), false);
    dropSupport.install(pathText);
    return field;
  }

  private PathChooserField(ContextInfo info, PanelContext context, @NotNull Composite parentControl) {
    super(info, context, false, parentControl);
    // initialize runs only after the superclass constructor has taken info and context.
    initialize();
  }

  @Override
  protected void openChooser(@Nullable Path currentPath, @NotNull PanelContext context, @NotNull Consumer consumer) {
    if (directoryMode) {
      DirectoryChooser.choose(
          currentPath,
          "Select the directory to compare.",
          context,
          consumer);
      return;
    }
    
    FileChooser.create(null, null, FileFilters.allFiles())
        .choose(currentPath, context, consumer);
  }

  public void setDirectoryMode(boolean directoryMode) {
    this.directoryMode = directoryMode;
  }
}
