/*
 * Action behind the popup button, executable only while the owner has a menu provider, and it
 * opens that menu below the button.
 */
package nortania;

class PopupButtonAction extends Action {
  final PopupButton owner;

  PopupButtonAction(PopupButton owner) {
    this.owner = owner;
  }

  protected boolean canExecute() {
    return super.canExecute() && owner.menuProvider != null;
  }

  protected void execute() {
    PopupMenus.showMenuAtControl(owner.button, owner.menuProvider);
  }
}
