/*
 * Notice shown when a download begins; title and message come from notifyDownloadStarted, and its
 * body is a fixed sentence promising a second notice after success.
 */
package nortania;

import org.jetbrains.annotations.NotNull;

class DownloadStartedNotification extends Notification {
  final UpdateChecker owner;

  DownloadStartedNotification(UpdateChecker owner, String notificationId, String title, String message, NotificationSeverity severity, NotificationGroup options, boolean closeable, NotificationsHost parentWindow) {
    super(notificationId, title, message, severity, options, closeable, parentWindow);
    this.owner = owner;
  }

  @Override
  public void render(@NotNull CellWriter content) {
    content.write("After the new version has been downloaded successfully, you will be notified again.");
  }
}
