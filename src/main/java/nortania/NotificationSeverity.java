package nortania;

import org.eclipse.swt.SWT;

/**
 * How important a {@link Notification} is; it shows the matching system icon.
 */
public enum NotificationSeverity {
  INFO(SWT.ICON_INFORMATION),
  WARNING(SWT.ICON_WARNING),
  ERROR(SWT.ICON_ERROR);

  /** The SWT system image of the icon, e.g. {@link SWT#ICON_ERROR}. */
  final int systemImage;

  NotificationSeverity(int systemImage) {
    this.systemImage = systemImage;
  }
}
