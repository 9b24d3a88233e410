/*
 * A dialog that hosts an AttributesEditor. The editor builds its controls into the content panel,
 * and initialize captures its applier so the confirm task can fetch it.
 */
package nortania;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class PermissionsPage extends BugReportDialogBase {

  private final AttributesEditor editor;

  private AttributeApplier applier;

  PermissionsPage(AttributesEditor editor, @NotNull PanelContext ctx) {
    super(2144, "fmPermissions", "Permissions", "Select the file permissions.", ctx);
    this.editor = editor;
    setTitle("Permissions");
  }

  @NotNull
  @Override
  protected Control createContents(@NotNull Composite parent) {
    Composite panel = ControlFactory.createThemedPanel(parent);
    editor.createControls(input, panel);
    return panel;
  }
  
  @Override
  protected void initialize() {
    // The applier holds the box states as they are at this moment; getApplier returns null before
    // initialize has run.
    applier = editor.createApplier();
    super.initialize();
  }

  @NotNull
  public AttributeApplier getApplier() {
    return applier;
  }

}
