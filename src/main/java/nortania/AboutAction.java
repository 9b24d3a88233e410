/*
 * Action that, when executed, asks its AboutController to show the About page for the panel
 * context given at construction.
 */
package nortania;

import org.jetbrains.annotations.NotNull;

public final class AboutAction extends Action {
  private final AboutController controller;
  
  private final PanelContext context;
  
  public AboutAction(
      @NotNull AboutController controller,
      @NotNull PanelContext context) {
    this.controller = controller;
    this.context = context;
  }
  
  @Override
  protected void execute() {
    controller.showAbout(context);
  }
}
