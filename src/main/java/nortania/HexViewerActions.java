/*
 * Builds the viewer window's action set against the application's action registry, registering
 * refresh, search, search-next and hex-toggle actions. execute then hands the set to an
 * ActionRunner, which builds the menus for a shell.
 */
package nortania;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.Nullable;

public final class HexViewerActions extends ActionSet {
  public static final ActionKey TOGGLE_HEX = ActionKey.of("toggleHex");

  public HexViewerActions(
      TextViewer hexEditor,
      ViewerWindow viewerWindow,
      @Nullable SearchOptions2 searchOptions,
      SelectionModel viewerModel,
      Session2 context) {
    super(context.getApplication().getActionManager().getActionRegistry(), context.getActionContext());

    putSetting(SettingIds.VIEWER, viewerWindow.getPanelContext());
    registerAction(ContextMenu.REFRESH, new RefreshAction2(this, viewerWindow));

    FileSource3 searchAction = new FileSource3(searchOptions, hexEditor, viewerModel, viewerWindow.getPanelContext());
    registerAction(ActionIds.SEARCH, searchAction);
    // The search-next action is created by the search action itself, so both work from the same
    // search object.
    registerAction(ActionIds.SEARCH_NEXT, searchAction.createAction());

    registerAction(TOGGLE_HEX, new HexModeToggle(viewerModel));
  }

  public void execute(ActionRunner runner, Shell shell) {
    runner.createMenus(this, null, shell);
  }
}
