/*
 * Reacts to a display-level activation by bringing back the most recently registered live shell,
 * or, when no shell exists at all, by calling a subclass hook. Shells are kept in one static
 * most-recent-first list shared by every instance; registerShell moves a shell to the front, and
 * handleEvent drops disposed entries as it walks the list. handleEvent receives Activate events
 * only after install has been called.
 */
package nortania;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

public abstract class DockIconListener implements Listener {
  private static final Logger log = LoggerFactory.getLogger("dock.listener");

  private static final List recentShells = new ArrayList();
  @NotNull private final Display display;

  protected abstract void onNoShellsOpen();

  public static void registerShell(@NotNull Shell shell) {
    // Removing first keeps each shell in the list at most once before it is put at the front.
    recentShells.remove(shell);
    recentShells.add(0, shell);
  }

  public static void unregisterShell(@NotNull Shell shell) {
    recentShells.remove(shell);
  }

  protected DockIconListener(@NotNull Display display) {
    this.display = display;
  }

  public void handleEvent(Event event) {
    log.info("Dock icon clicked");
    // Walks from the most recent shell: disposed shells are removed through the iterator, and the
    // first live one is restored, activated and the event consumed.
    for (Iterator it = recentShells.iterator(); it.hasNext();) {
      final Shell shell = (Shell)it.next();
      if (!shell.isDisposed()) {
        shell.setMinimized(false);
        shell.forceActive();
        event.doit = false;
        return;
      }
      it.remove();
      log.error("Shell is already disposed", new Throwable());
    }
    Shell[] shells = display.getShells();
    // Shells exist but none of them is registered and live, so the event is consumed without
    // activating any of them.
    if (shells.length > 0) {
      event.doit = false;
      return;
    }
    onNoShellsOpen();
    event.doit = true;
  }

  public void install() {
    display.addListener(SWT.Activate, this);
  }
}
