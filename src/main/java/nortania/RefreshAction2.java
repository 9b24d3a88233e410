/*
 * An action that, when executed, asks its viewer window to reload the shown content. It also holds
 * the action set that registered it.
 */
package nortania;

import org.jetbrains.annotations.NotNull;

class RefreshAction2 extends Action {
  final @NotNull HexViewerActions actions;
  final @NotNull ViewerWindow view;

  RefreshAction2(@NotNull HexViewerActions actions, @NotNull ViewerWindow view) {
    super();
    this.actions = actions;
    this.view = view;
  }

  @Override
  protected void execute() {
    view.refreshView();
  }
}
