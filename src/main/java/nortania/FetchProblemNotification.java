/*
 * Warning notice for a failed update fetch. The headline message goes to the base notification,
 * and the separately kept details text is the only body it renders.
 */
package nortania;

import org.jetbrains.annotations.NotNull;

class FetchProblemNotification extends Notification {
  final String details;
  final UpdateChecker owner;

  FetchProblemNotification(UpdateChecker owner, String id, String title, String message, NotificationSeverity severity, NotificationGroup options, boolean closeable, NotificationsHost parentWindow, String details) {
    super(id, title, message, severity, options, closeable, parentWindow);
    this.owner = owner;
    this.details = details;
  }

  @Override
  public void render(@NotNull CellWriter content) {
    content.write(details);
  }
}
