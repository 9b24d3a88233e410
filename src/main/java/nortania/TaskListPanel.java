/*
 * Lists the stored profiles in a table under a radio option and runs the selected ones.
 * createControl must come first, because it creates the radio and table that every other method
 * uses. loadTasks fills the table from the ProfileStore and is also passed to ProfileChecks as a
 * reload callback. executeTasks checks each selected profile and runs it through the
 * MainController.
 */
package nortania;

import java.util.List;

import com.miratra.nortania.MainController;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class TaskListPanel {
  private final ProfileStore source;
  private final PanelContext context;
  private ResultsTable taskTable;
  private OptionRadio actionsPanel;

  public TaskListPanel(@NotNull ProfileStore source, @NotNull PanelContext context) {
    this.source = source;
    this.context = context;
  }

  /**
   * True when the profiles radio is selected, whether or not any table row is.
   */
  public boolean hasValidSelection() {
    return actionsPanel.isSelected();
  }

  public void addChangeListener(@NotNull EditorChangeListener listener) {
    actionsPanel.addChangeListener(listener);
  }

  public void addSelectionHandler(@NotNull SearchInput input) {
    actionsPanel.register(input);
  }

  public Control createControl(@NotNull OptionGroup panelSettings, @NotNull Action action, @NotNull Composite parentControl) {
    final Composite panel = ControlFactory.createThemedPanel(parentControl);
    actionsPanel = new OptionRadio(Texts.profilesOptionLabel(), panelSettings, panel);

    taskTable = new ResultsTable(true, panel);
    taskTable.setModel(new ProfileTableModel());
    taskTable.applyDefaults();
    taskTable.setHeaderVisible(false);
    taskTable.setSizeHint(6, 480);

    taskTable.setDefaultAction(action);

    // Picking a row selects the profiles radio; clearing the selection leaves the radio as it is.
    taskTable.addSelectionListener(() -> {
      if (taskTable.getSelectionCount() > 0) {
        actionsPanel.select();
      }
    });

    final TableSelection processor = TableSelection.of(taskTable);
    final ShowSourceAction taskSourceViewMenu = new ShowSourceAction(processor, taskTable, context);
    final ShowOutputAction taskOutputMenu = new ShowOutputAction(processor, taskTable, context);

    taskTable.setContextMenu(it -> {
      it.addItem(taskSourceViewMenu);
      it.addItem(taskOutputMenu);
    });

    final LayoutBuilder layout = LayoutBuilder.forComposite(panel);
    layout.addGrowColumnOfWidth();
    layout.addFillColumn();

    layout.addRow();
    layout.addRowOfDefaultHeight();

    layout.addFillRow();
    layout.addPanelSpan(actionsPanel, 0, 0, 1, 2);
    layout.addControl(taskTable.getControl(), 2, 1);

    return panel;
  }

  /**
   * Returns true only when the store has profiles and a selected profile, which the table then
   * selects. With three profiles and none selected, the radio is enabled and false is returned.
   * With no profiles, the radio is disabled.
   */
  public boolean loadTasks() {
    List<Profile> tasks = source.getProfiles();
    taskTable.setItems(tasks);

    if (tasks.isEmpty()) {
      setHasTasks(false);
      return false;
    }

    setHasTasks(true);

    final Profile task = source.getSelectedProfile();
    if (task == null) {
      return false;
    }

    taskTable.select(task);
    return true;
  }

  /**
   * Selected profiles run in the order getSelectedItems returns until one fails its check. With
   * three selected and the second failing, the first has already run, the third is skipped and the
   * dialog stays open. The dialog closes only after all of them pass.
   */
  public void executeTasks(@NotNull StartDialog dialog, @NotNull MainController controller) throws ValidationException {
    final List<Profile> tasks = taskTable.getSelectedItems();
    if (tasks.isEmpty()) {
      throw new ValidationException(actionsPanel, null, Texts.noProfileSelected());
    }

    for (final Profile task : tasks) {
      if (!ProfileChecks.check(task, context, source, this::loadTasks)) {
        return;
      }
      controller.runAction(task);
    }

    dialog.close();
  }

  /**
   * Selects the profiles radio before returning the table's focus control.
   */
  public Control getControl() {
    actionsPanel.select();

    return taskTable.getFocusControl();
  }

  public void reset() {
    taskTable.reset();
  }

  private void setHasTasks(boolean hasTasks) {
    actionsPanel.setEnabled(hasTasks);
  }
}
