/*
 * Failure notice for a download result. It states that the installation must be upgraded but
 * cannot be, then shows the error's message, followed by its formatted details after a space when
 * formatDetails returns non-null. It reads the handler's error, which DownloadResultHandler sets
 * only on this path.
 */
package nortania;

import org.jetbrains.annotations.NotNull;

class UpgradeFailedNotification extends Notification {
  final DownloadResultHandler result;

  UpgradeFailedNotification(DownloadResultHandler result, String notificationId, String title, String message, NotificationSeverity severity, NotificationGroup options, boolean closeable, NotificationsHost parentWindow) {
    super(notificationId, title, message, severity, options, closeable, parentWindow);
    this.result = result;
  }

  @Override
  public void render(@NotNull CellWriter content) {
    content.write("Your " + BuildInfo.getProductName() + " installation needs to be upgraded, but this is not possible due to following reason:");
    content.write("\n\n");
    content.write(result.error.getMessage());
    String details = Strings.formatDetails(result.error.getDetails());
    if (details != null) {
      content.write(" ");
      content.write(details);
    }
  }
}
