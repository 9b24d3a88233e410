package nortania;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * Where {@link Notification}s are shown: they pop up at the bottom right of the host's window.
 */
public interface NotificationsHost {
  /**
   * Returns the window the notifications belong to.
   */
  @NotNull
  Shell getShell();
}
