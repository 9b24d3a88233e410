/*
 * Dock-icon listener that NortaNiaApp installs on Windows after handling the startup request; when
 * no shells remain open it opens the sync dialog with no arguments.
 */
package com.miratra.nortania;

import org.eclipse.swt.widgets.Display;

import nortania.DockIconListener;

class DeferredAppStarter extends DockIconListener {
  final MainController context;
  final NortaNiaApp owner;

  DeferredAppStarter(final NortaNiaApp owner, final Display display, final MainController context) {
    super(display);

    this.owner = owner;
    this.context = context;
  }

  @Override
  protected void onNoShellsOpen() {
    context.openSyncDialog((SyncArguments) null);
  }
}
