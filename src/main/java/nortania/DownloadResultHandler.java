/*
 * Reports the outcome of downloadUpdate once runLater runs it, replacing the checker's current
 * notification. A null error means success and produces an upgrade-ready notice. A non-null error
 * produces a failure notice. Either notice keeps this handler so it can read the error, force
 * flag, build and version info.
 */
package nortania;

class DownloadResultHandler implements Runnable {
  final UpdateException error;
  final String module;
  final int build;
  final boolean force;
  final String versionInfo;
  final UpdateChecker owner;

  DownloadResultHandler(UpdateChecker owner, UpdateException error, String module, int build, boolean force, String versionInfo) {
    this.owner = owner;
    this.error = error;
    this.module = module;
    this.build = build;
    this.force = force;
    this.versionInfo = versionInfo;
  }

  @Override
  public void run() {
    if (error != null) {
      // Both branches reuse the id "update-fetch-" plus module, the id the download-started notice
      // also uses.
      owner.currentNotification = new UpgradeFailedNotification(this, "update-fetch-" + module, "success", "Can't upgrade to " + owner.formatVersion(module, build) + ".", NotificationSeverity.ERROR, null, true, owner.parentWindow);
      owner.currentNotification.show();
    } else {
      owner.currentNotification = new UpgradeReadyNotification(this, "update-fetch-" + module, "success", "Successfully downloaded version " + owner.formatVersion(module, build) + ".", NotificationSeverity.INFO, null, true, owner.parentWindow);
      owner.currentNotification.show();
    }
  }
}
