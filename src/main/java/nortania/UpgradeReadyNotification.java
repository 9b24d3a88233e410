/*
 * Success notice for a download result, offering an upgrade, restart or exit link plus an optional
 * changelog link. For a forced result the "restart" action installs the build through
 * UpdateChecker2 under a progress runner; otherwise it asks the status bar to restart. Closing
 * hides the notice and schedules it to reappear.
 */
package nortania;

import org.jetbrains.annotations.NotNull;

class UpgradeReadyNotification extends Notification {
  final DownloadResultHandler result;
  /**
   * Starts true. close sets it false to arm the timer, and the timer sets it back to true before
   * showing again, so a second pending timer finds it true and returns.
   */
  private boolean snoozed = true;

  UpgradeReadyNotification(DownloadResultHandler result, String notificationId, String title, String message, NotificationSeverity severity, NotificationGroup options, boolean closeable, NotificationsHost parentWindow) {
    super(notificationId, title, message, severity, options, closeable, parentWindow);
    this.result = result;
  }

  @Override
  public void render(@NotNull CellWriter content) {
    String productName = BuildInfo.getProductName();
    if (result.force) {
      content.write("Your " + productName + " installation needs to be upgraded now.");
    } else {
      content.write(productName + " needs to be restarted now for the changes to take effect.");
    }
    content.newLines(2);
    if (result.force) {
      content.writeLink("Upgrade " + productName, "restart");
    } else {
      // Without restart support the link reads Exit instead but keeps the "restart" action, which
      // still calls statusBar.restart.
      if (result.owner.statusBar.canRestart()) {
        content.writeLink("Restart " + productName, "restart");
      } else {
        content.writeLink("Exit " + productName, "restart");
      }
    }
    if (result.owner.changelogUrl != null) {
      content.write("\u00a0|\u00a0");
      content.writeLink("Show Changelog", "show-change-log");
    }
  }

  @Override
  public void performAction(@NotNull String action) {
    if (action.equals("restart")) {
      if (result.force) {
        ProcessSettings executor = result.owner.updater.getExecutor();
        PanelContext panel = AppContext2.getInstance().getPanelContext();
        int build = result.build;
        String versionInfo = result.versionInfo;
        ProgressRunner.runOperation((progress, progressMonitor) -> {
          UpdateChecker2 checker = new UpdateChecker2(executor);
          try {
            checker.install(UpdateUrls.getDefault(), build, versionInfo, progress);
          } catch (UpdateCancelledException e) {
            AppContext.getSettings().info(e.getMessage());
          } catch (UpdateException e) {
            AppContext.getSettings().error(e.getMessage(), e);
            // On failure the job returns a callback that shows an info or error dialog depending
            // on the exception's informational flag; cancellation is only logged.
            return callback -> {
              if (e.isInformational()) {
                MessageDialogs.showInfo("scNotificationUpdateCheckHandlerUpdateInfo", UpdateChecker2.title, e.getMessage(), e.getDetails(), true, callback);
              } else {
                MessageDialogs.showError("scNotificationUpdateCheckHandlerUpdateFailure", UpdateChecker2.title, e.getMessage(), e.getDetails(), true, callback);
              }
            };
          }
          // Success and cancellation both return null, unlike the failure path.
          return null;
        }, executor, ColorScheme.getDialogIcon(), false, true, panel);
      } else {
        result.owner.statusBar.restart();
      }
    } else if (result.owner.changelogUrl != null && action.equals("show-change-log")) {
      BrowserLauncher.openUrl(result.owner.changelogUrl);
    }
  }

  @Override
  public void close() {
    setVisible(false);
    snoozed = false;
    // Delay before showing again: 60000 in development, 60000 * 60 = 3600000 otherwise.
    AppContext2.timerExec((int) (Environment.isDevelopment() ? 60000 : 60000 * 60), () -> {
      if (snoozed) {
        return;
      }
      // The notice reappears only if it is still the checker's current notification, so a newer
      // download notice keeps it hidden.
      if (this != result.owner.currentNotification) {
        return;
      }
      snoozed = true;
      show();
    });
  }
}
