/*
 * Supplies the hooks of an application menu for the main controller: one opens the about view
 * through the controller's file operations, one runs the app menu actions, and extra items are
 * appended after a separator. NortaNiaApp installs it only on Windows.
 */
package com.miratra.nortania;

import com.miratra.sc.application.ApplicationActions;
import com.miratra.sc.application.ApplicationMenuBase;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import nortania.AppMenuActions;
import nortania.ButtonFactory;
import nortania.PanelContext;

class ApplicationMenu extends ApplicationMenuBase {
  final MainController context;
  final PanelContext shell;
  final NortaNiaApp owner;

  ApplicationMenu(final NortaNiaApp owner, final MainController context, final PanelContext shell) {
    this.owner = owner;
    this.context = context;
    this.shell = shell;
  }

  @Override
  protected void refreshView() {
    this.context.getFileOperations().showAbout(this.shell);
  }

  @Override
  protected void showDetails() {
    AppMenuActions.run(null, this.context, this.shell);
  }

  @Override
  protected void addMenuItems(final Menu menu, int itemIndex) {
    // The post-increment puts the separator at the given index and starts the filled actions just
    // after it, e.g. index 3 puts the separator at 3 and the actions from 4 on.
    new MenuItem(menu, SWT.SEPARATOR, itemIndex++);

    ButtonFactory.fillMenu(
        ApplicationActions.create(this.context.getApplication(), this.shell),
        menu, itemIndex);
  }
}
