/*
 * Holds one registered focus group: a name and frozen copies of its primary and secondary control
 * sets. The focus manager asks it whether any of its controls has focus and whether any is still
 * usable, and both sets are treated alike.
 */
package nortania;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

final class FocusGroupEntry {
  final String name;
  final Set primaryControls;
  final Set secondaryControls;

  FocusGroupEntry(@NotNull String name, @NotNull Set primaryControls, @NotNull Set secondaryControls) {
    this.name = name;
    // Copying into new sets means later changes to the caller's sets do not alter the group.
    this.primaryControls = Collections.unmodifiableSet(new HashSet(primaryControls));
    this.secondaryControls = Collections.unmodifiableSet(new HashSet(secondaryControls));
  }

  public String toString() {
    return name;
  }

  /**
   * True when any enabled control in either set is the focus control; primary controls are checked
   * first.
   */
  final boolean hasFocusedControl() {
    for (Iterator it = primaryControls.iterator(); it.hasNext();) {
      Control control = (Control)it.next();
      if (control.isEnabled() && control.isFocusControl()) {
        return true;
      }
    }
    for (Iterator it = secondaryControls.iterator(); it.hasNext();) {
      Control control = (Control)it.next();
      if (control.isEnabled() && control.isFocusControl()) {
        return true;
      }
    }
    return false;
  }

  /**
   * True when any control in either set is available; the focus manager uses this to decide
   * whether to report the group's name.
   */
  final boolean hasEnabledControl() {
    for (Iterator it = primaryControls.iterator(); it.hasNext();) {
      Control control = (Control)it.next();
      if (isControlAvailable(control)) return true;
    }
    for (Iterator it = secondaryControls.iterator(); it.hasNext();) {
      Control control = (Control)it.next();
      if (isControlAvailable(control)) return true;
    }
    return false;
  }

  /**
   * A control is available when isEnabled is true. Otherwise the walk goes up through the parents:
   * reaching a Shell returns true before that shell's own flag is read, a non-shell control with
   * getEnabled false returns false, and running out of parents returns false.
   */
  private boolean isControlAvailable(Control control) {
    if (control.isEnabled()) return true;
    while (control != null) {
      if (control instanceof Shell) return true;
      if (!control.getEnabled()) return false;
      control = control.getParent();
    }
    return false;
  }
}
