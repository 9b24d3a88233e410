/*
 * A dialog that shows a file's bytes in a text viewer, with a label and an encoding combo below
 * it. The constructor wraps the file in a FileByteSource and calls init. createContents builds the
 * widgets, shellCreated then creates the selection model and action set that depend on hexEditor,
 * and shellOpened loads the content through refreshView. Disposal closes the file and frees the
 * font only if this window created it.
 */
package nortania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ViewerWindow extends DialogBase {
  private final CopyStrategy file;
  private final ByteSource byteSource;
  private final ProcessSettings fileInfo;
  private final Session2 context;
  private final SearchOptions2 history;

  /**
   * These fields are set in createContents and shellCreated, not in the constructor. refreshView
   * and applyActions rely on those having run first.
   */
  private TextViewer hexEditor;
  private SelectionModel viewerModel;
  private HexViewerActions viewerActions;
  /**
   * The font is non-null only when applyFont kept a theme font, which this window then owns and
   * must dispose.
   */
  private @Nullable Font font;
  private EncodingCombo encodingCombo;

  public ViewerWindow(CopyStrategy file, @Nullable SearchOptions2 history, Session2 context) {
    super(context.getParentShell(), "viewer");
    this.file = file;
    this.history = history;
    this.context = context;

    byteSource = new FileByteSource(file);
    fileInfo = context.getFileInfo();

    init();

    setTitle(file.getName());
  }

  @Override
  protected @NotNull Control createContents(@NotNull Composite parent) {
    Composite composite = ControlFactory.createThemedPanel(parent);

    hexEditor = new TextViewer(composite);
    applyFont(hexEditor);

    IRendererFactory rendererFactory = context.getTheme().getFonts().getRenderer();
    hexEditor.setRenderer(rendererFactory);

    // The menu is shown only for mouse-triggered menu events and only when the renderer is a
    // SelectionController. The controller's copy action is offered at the mouse point, converted
    // to viewer coordinates.
    hexEditor.addListener(SWT.MenuDetect, event -> {
      SyncEngine renderer = hexEditor.getRenderer();
      if (event.detail == SWT.MENU_MOUSE && renderer instanceof SelectionController) {
        SelectionController controller = (SelectionController)renderer;
        PopupMenus.showMenuAtLocation(new ActionCallback(action -> controller.addCopyAction(action)),
            hexEditor.toControl(event.x, event.y), hexEditor);
      }
    });

    LabelFactory labelFactory = new LabelFactory(composite);
    labelFactory.setText("");

    encodingCombo = labelFactory.createCombo("UTF-16 LE with BOM");

    LayoutBuilder layout = LayoutBuilder.forComposite(composite);

    layout.addFillColumn();
    // The editor goes in the fill row so it takes any extra space, and the label sits in a plain
    // row beneath it.
    int fillColumn = layout.addFillRow();
    layout.addControl(hexEditor, fillColumn, 0);

    layout.addControl(labelFactory.getLabel(), layout.addRow(), 0);

    getWindow().addListener(SWT.Traverse, event -> {
      if (event.detail == SWT.TRAVERSE_ESCAPE) {
        // Clearing doit stops the default Escape handling, so the window closes only through the
        // explicit close call.
        event.doit = false;
        getWindow().close();
      }
    });

    return composite;
  }

  @Override
  protected @Nullable Control createButtonBar(@NotNull Shell shellParameter) {
    return null;
  }

  @Override
  protected void shellCreated(Shell shell) {
    viewerModel = new SelectionModel(hexEditor);
    viewerActions = new HexViewerActions(hexEditor, this, history, viewerModel, context);
    // Actions are updated once right after registration, so their initial state matches the new
    // model.
    viewerActions.update();
  }

  @Override
  protected void applyActions(@NotNull Shell shellParameter) {
    viewerActions.execute(context.getApplication().getActionManager().getActionRunner(), shellParameter);
  }

  @Override
  protected void shellOpened(@NotNull Shell shell) {
    super.shellOpened(shell);
    // Content is loaded only after the shell opens, when viewerModel and encodingCombo exist.
    refreshView();
  }

  @Override
  protected void onDispose() {
    file.close();
    super.onDispose();

    // Only a font this window created is disposed. The shared fallback font leaves the field null
    // and is never freed here.
    if (font != null) {
      font.dispose();
      font = null;
    }
  }

  public void refreshView() {
    ViewerInput input = new ViewerInput(byteSource, fileInfo);
    SelectionController controller = SelectionController.create(byteSource, fileInfo);
    viewerModel.setSelection(input, controller);

    // The combo shows the controller's name, or "Binary" when SelectionController.create returned
    // null.
    encodingCombo.select(controller != null ? controller.getName() : "Binary");
  }

  private void applyFont(TextViewer textViewer) {
    IFontSource fontSource = context.getTheme().getFonts().getEditor();
    Font candidate = fontSource.getFont(textViewer.getDisplay());

    // Keep the created font only if it is usable; otherwise fall back to the shared default font.
    if (CompositeMetrics.isUsable(candidate, textViewer)) {
      font = candidate;
    } else {
      candidate.dispose();
      candidate = AppContext2.getInstance().getFont();
    }

    textViewer.setFont(candidate);
  }
}
