/*
 * Gives assistive technology the fixed accessible name "close" through SWT's accessibility
 * adapter, whatever popup it was built with.
 */
package nortania;

import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;

class CloseButtonAccessibility extends AccessibleAdapter {
  final NotificationPopup owner;

  CloseButtonAccessibility(NotificationPopup owner) {
    this.owner = owner;
  }

  @Override
  public void getName(AccessibleEvent e) {
    e.result = "close";
  }
}
