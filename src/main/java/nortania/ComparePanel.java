/*
 * Builds and drives the compare section of a start dialog: a compare option radio, a
 * Files/Directories radio pair, left and right path choosers and a swap button. createControl must
 * run before any other method, because it assigns every widget field the others dereference.
 * Editing a path calls editorChanged, which picks Files or Directories from what exists on disk;
 * that choice switches both choosers between file and directory dialogs. compare then validates
 * the paths and hands them to MainController.
 */
package nortania;

import java.nio.file.Files;
import java.nio.file.Path;

import com.miratra.encoding.io.CharsetWriters;
import com.miratra.encoding.io.PathUtil;
import com.miratra.nortania.MainController;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ComparePanel implements EditorChangeListener {
  private static final Logger log = LoggerFactory.getLogger("nortania.ui");

  private final PanelContext context;
  private OptionRadio selectionPanel;
  /**
   * Package-private, like the next three fields, so that PathsChangeHandler can write paths and
   * select a mode radio directly.
   */
  OptionRadio filesPanel;
  OptionRadio directoriesPanel;
  PathChooserField leftPathField;
  PathChooserField rightPathField;
  private PathPairController pathController;

  public ComparePanel(@NotNull PanelContext context) {
    this.context = context;
  }

  @Override
  public void editorChanged(@NotNull InputField field) {
    autoSelectFromPaths();
  }

  public boolean isFilesSelected() {
    return selectionPanel.isSelected();
  }

  /**
   * The left path always gets contextPath. The right path takes the clipboard only when it parses
   * to an absolute path that exists. Returns the right field's focus control, since that is the
   * side still to fill.
   */
  public Control applyPath(Path contextPath, Display display) {
    leftPathField.setPath(contextPath);

    final Path paste = readClipboardPath(display);
    if (paste != null && paste.isAbsolute() && Files.exists(paste)) {
      rightPathField.setPath(paste);
    }

    selectionPanel.select();
    return rightPathField.getFocusControl();
  }

  public void addChangeListener(@NotNull EditorChangeListener listener) {
    selectionPanel.addChangeListener(listener);
  }

  @NotNull
  public Control createControl(@NotNull OptionGroup panelSettings, @NotNull ColumnWidth hooks, @NotNull SearchInput input, @NotNull Composite parentControl) {
    final Composite panel = ControlFactory.createThemedPanel(parentControl);

    selectionPanel = new OptionRadio(Texts.compareOptionLabel(), panelSettings, panel);
    final Control filesDirsPanel = createFileDirectoryPanels(panel);

    leftPathField = PathChooserField.create(Texts.leftPathLabel(), context, panel);
    leftPathField.addChangeListener(this);
    rightPathField = PathChooserField.create(Texts.rightPathLabel(), context, panel);
    rightPathField.addChangeListener(this);
    // Given this panel so that its onPathsChanged can write both fields and the mode radio back.
    pathController = new PathsChangeHandler(this, true, true, panel.getShell());
    // Registered on both radios, so toggling either one sets both choosers' directory mode from
    // the current Directories selection.
    EditorChangeListener dirModeListener = field -> {
      final boolean dirMode = isDirectoryMode();
      leftPathField.setDirectoryMode(dirMode);
      rightPathField.setDirectoryMode(dirMode);
    };
    filesPanel.addChangeListener(dirModeListener);
    directoriesPanel.addChangeListener(dirModeListener);
    final Button swapButton = (Button) pathController.getSwapAction().createComponent(panel);

    selectionPanel.register(input);
    filesPanel.register(input);
    directoriesPanel.register(input);
    input.add(swapButton);
    leftPathField.register(input);
    rightPathField.register(input);


    final LayoutBuilder layout = LayoutBuilder.forComposite(panel);
    layout.addGrowColumnOfWidth();
    layout.addColumn(0, hooks);
    layout.addColumnOfSecondaryWidth();
    layout.addFillColumn();
    layout.addColumnOfSecondaryWidth();
    layout.addColumn2();

    layout.addRow();
    layout.addRowOfDefaultHeight();
    layout.addGrowRow();
    layout.addRowOfDefaultHeight();
    layout.addRow();
    layout.placeControl(selectionPanel.getControl(), 0, 0, 1, 3, false, true, false, false);
    layout.placeControl(filesDirsPanel, 0, 2, 1, 3, false, true, false, false);
    layout.placeControl(swapButton, 0, 3, 1, 3, true, false, true, true);

    layout.addWidgetAt(leftPathField.getLabel(), 2, 1);
    layout.addControl(leftPathField.getComponent(), 2, 5);
    layout.addWidgetAt(rightPathField.getLabel(), 4, 1);
    layout.addControl(rightPathField.getComponent(), 4, 5);

    return panel;
  }

  private Control createFileDirectoryPanels(Composite parentControl) {
    final Composite comp = ControlFactory.createThemedPanel(parentControl);
    OptionGroup panelSettings = new OptionGroup();
    filesPanel = new OptionRadio("Files", panelSettings, comp);
    directoriesPanel = new OptionRadio("Directories", panelSettings, comp);

    final LayoutBuilder layout = LayoutBuilder.forComposite(comp);
    layout.addColumn2();
    layout.addColumnOfSecondaryWidth();
    layout.addColumn2();

    layout.addRow();
    layout.addControl(filesPanel.getControl(), 0, 0);
    layout.addControl(directoriesPanel.getControl(), 0, 2);

    return comp;
  }

  public void setSettings(@NotNull PathSettings settings) {
    pathController.restore(settings, false);
  }

  /**
   * With the compare option off, both radios, both path fields and the swap controller are
   * disabled.
   */
  public void refresh() {
    final boolean mode = selectionPanel.isSelected();
    OptionRadio.enableAll(mode, filesPanel, directoriesPanel);

    leftPathField.setEnabled(mode);
    rightPathField.setEnabled(mode);

    pathController.setEnabled(mode);
  }

  /**
   * With neither radio selected, isDirectoryMode is false and the file comparison runs.
   */
  public void compare(@NotNull StartDialog dialog, @NotNull MainController controller) throws ValidationException {
    if (isDirectoryMode()) {
      compareDirectories(dialog, controller);
    } else {
      compareFiles(dialog, controller);
    }
  }

  public Control getControl() {
    selectionPanel.select();

    return leftPathField.getFocusControl();
  }

  /**
   * Only the left path is cleared; the right one keeps its text.
   */
  public void clear() {
    leftPathField.clear();
  }

  private boolean isDirectoryMode() {
    return directoriesPanel.isSelected();
  }

  /**
   * The left path decides when it is set; the right path is consulted only when the left is null.
   * A path that is neither a regular file nor a directory, such as one that does not exist, leaves
   * the current radio unchanged.
   */
  private void autoSelectFromPaths() {
    final Path leftPath = leftPathField.getPath();
    if (leftPath != null) {
      selectPanelFor(leftPath);
    } else {
      final Path rightPath = rightPathField.getPath();
      if (rightPath != null) {
        selectPanelFor(rightPath);
      }
    }
  }

  private void selectPanelFor(Path path) {
    if (path == null) {
      return;
    }

    if (Files.isRegularFile(path)) {
      filesPanel.select();
    } else if (Files.isDirectory(path)) {
      directoriesPanel.select();
    }
  }

  @Nullable
  private Path readClipboardPath(Display display) {
    final Clipboard cb = new Clipboard(display);
    try {
      Object textIn = cb.getContents(TextTransfer.getInstance());
      if (textIn instanceof String) {
        final String contents = (String) textIn;
        return PathUtil.parse(contents);
      }
      Object fileIn = cb.getContents(FileTransfer.getInstance());
      if (fileIn instanceof String[]) {
        final String[] files = (String[]) fileIn;
        if (files.length != 1) {
          return null;
        }

        return PathUtil.parse(files[0]);
      }
    } finally {
      cb.dispose();
    }
    return null;
  }

  /**
   * Either path may be null and still pass, but a path that is set must be a regular file. The
   * same-file check runs only when both are set. For example, an existing left file with an empty
   * right field goes on to runSync with a null right path.
   */
  private void compareFiles(StartDialog dialog, MainController controller) throws ValidationException {
    final Path leftPath = leftPathField.getPath();
    final Path rightPath = rightPathField.getPath();

    if (leftPath != null && !Files.isRegularFile(leftPath)) {
      throw new ValidationException(leftPathField.getLabel(), null, "Please select an existing left file.");
    } else if (rightPath != null && !Files.isRegularFile(rightPath)) {
      throw new ValidationException(rightPathField.getLabel(), null, "Please select an existing right file.");
    } else if (leftPath != null && rightPath != null) {
      if (CharsetWriters.isSameFile(leftPath, rightPath, log)) {
        throw new ValidationException(rightPathField.getLabel(), null, "The specified files are equal.", "Please select different files.");
      }
    }

    final PathOptions crossPlatformLineEndOptions = PathOptions.crossPlatform();
    // Closing the dialog and clearing the ignore-rule profile are handed to runSync as a callback
    // rather than done here. The cast on null picks the Profile overload of select.
    controller.runSync(leftPath, crossPlatformLineEndOptions, rightPath, crossPlatformLineEndOptions, context, () -> {
      dialog.close();

      controller.getWorkspace().getIgnoreRules().select((Profile)null);
    });
  }

  /**
   * Unlike files, both directories are required and must exist.
   */
  private void compareDirectories(StartDialog dialog, MainController controller) throws ValidationException {
    final Path leftPath = leftPathField.getPath();
    final Path rightPath = rightPathField.getPath();

    if (leftPath == null || !Files.isDirectory(leftPath)) {
      throw new ValidationException(leftPathField.getLabel(), null, "Please select an existing left directory.");
    } else if (rightPath == null || !Files.isDirectory(rightPath)) {
      throw new ValidationException(rightPathField.getLabel(), null, "Please select an existing right directory.");
    }

    if (CharsetWriters.isSameFile(leftPath, rightPath, log)) {
      throw new ValidationException(rightPathField.getLabel(), null, "The specified directories are equal.", "Please select different directories.");
    }

    // Here the dialog closes before syncPaths starts, and the ignore-rule profile is cleared
    // afterwards.
    dialog.close();

    controller.syncPaths(leftPath, rightPath);
    controller.getWorkspace().getIgnoreRules().select((Profile)null);
  }
}
