/*
 * Receives update-check callbacks and turns each into a notification, dialog or background task.
 * Version, major and info results all go through showNotification into an UpdateNotification, and
 * surveys into a SurveyNotification; show then decides how each appears. Download events replace
 * the shared currentNotification, which notifyFetchProblem hides and the upgrade-ready notice
 * checks before showing itself again. downloadUpdate pings a download URL in the background, runs
 * a check when forced, and hands the outcome to DownloadResultHandler.
 */
package nortania;

import java.io.IOException;
import java.net.URL;
import java.util.Date;
import java.util.Objects;

import com.miratra.encoding.io.CharsetWriters;
import com.miratra.sc.application.ApplicationHost;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UpdateChecker implements UpdateCheckListener {
  private static final Logger log = LoggerFactory.getLogger("sc.updateCheck");

  final NotificationsHost parentWindow;
  final ApplicationHost statusBar;
  final String changelogUrl;
  private final String downloadUrl;
  final UpdateService updater;
  private final SettingsLocation checkSchedule;
  @NotNull
  private final ProductInfo installInfo;

  /**
   * Latest download notice; it is assigned only inside code queued with runLater, so it tracks the
   * most recent download event.
   */
  Notification currentNotification;

  public UpdateChecker(@NotNull NotificationsHost parentWindow,
                       @NotNull ApplicationHost statusBar,
                       @Nullable String changelogUrl,
                       @Nullable String downloadUrl,
                       @NotNull UpdateService updater,
                       @Nullable SettingsLocation checkSchedule,
                       @NotNull ProductInfo installInfo) {
    this.parentWindow = parentWindow;
    this.statusBar = statusBar;
    this.changelogUrl = changelogUrl;
    this.downloadUrl = downloadUrl;
    this.updater = updater;
    this.checkSchedule = checkSchedule;
    this.installInfo = installInfo;
  }

  @Override
  public boolean isEnabled() {
    return true;
  }

  @Override
  public boolean isCheckDue(@NotNull String mode, @NotNull Date endDate) {
    // Without a schedule, automatic checks are never due; otherwise SyncOptions decides from the
    // schedule and end date.
    return checkSchedule != null && SyncOptions.isDue(checkSchedule, endDate);
  }

  @Override
  public final void notifyVersionAvailable(final int build,
                                           @NotNull String module,
                                           @Nullable String description,
                                           @Nullable String website,
                                           @Nullable Runnable runnable,
                                           @NotNull UpdateCheckContext message) {
    // Maps to UpdateNotification as follows: title is the build number as text, message is the
    // module, rich-text body is the description, the browser link is the website, and Download Now
    // runs the runnable. With no priority there is no countdown, and a close snoozes with 7.
    showNotification("version", String.valueOf(build), module, description, null, website, runnable, null, message);
  }

  @Override
  public final void notifyMajorUpdate(@NotNull String key,
                                      @NotNull String message,
                                      @NotNull String suggestVersion,
                                      @NotNull String outcome,
                                      @Nullable String details,
                                      @NotNull UpdateCheckContext interval) {
    // Positional mapping: there is no title, the body is suggestVersion as rich text followed by
    // outcome, and the details argument becomes the browser link. Priority 7 adds the countdown
    // and close hint.
    showNotification("major", null, message, suggestVersion, outcome, details, null, 7, interval);
  }

  @Override
  public final void notifyInfo(@NotNull String build, @NotNull String message, @NotNull String website, @Nullable String details, @NotNull UpdateCheckContext interval) {
    // The build string is appended to the id, so notices for different builds get different ids.
    // Details becomes the rich-text body, website the browser link, and priority 1 is passed to
    // close.
    showNotification("info" + build, null, message, details, null, website, null, 1, interval);
  }

  @Override
  public final void notifySurvey(@NotNull Survey survey, @NotNull UpdateCheckContext interval) {
    show(new SurveyNotification(this, "survey-" + survey.getId(), null, survey.getMessage(), NotificationSeverity.INFO, null, true, parentWindow, survey), interval);
  }

  @Override
  public final void notifyDownloadStarted(@NotNull String module, int build) {
    // The started notice replaces currentNotification and times out after 5.
    AppContext2.runLater(() -> {
      currentNotification = new DownloadStartedNotification(this, "update-fetch-" + module, "start", "Started downloading version " + formatVersion(module, build) + ".", NotificationSeverity.INFO, null, true, parentWindow);
      currentNotification.setTimeout(5);
      currentNotification.show();
    });
  }

  @Override
  public final void onDownloadProgress(@NotNull String to, int downloaded, int quantity) {
  }

  @Override
  public final void downloadUpdate(@NotNull String module, @NotNull String versionInfo, int build, boolean force) {
    // If a download URL is set, the build number is appended to it directly. For example, a base
    // ending in "=" plus build 1234 ends in "=1234". The connection is consumed on the updater's
    // executor; an IOException is only logged, and this method does not wait for it.
    if (downloadUrl != null) {
      updater.getExecutor().execute(() -> {
        try {
          CharsetWriters.consume(Channels.openConnection(new URL(downloadUrl + build), updater.getConnectionSettings(), updater.getProxy(null)));
        } catch (IOException e) {
          log.warn(e.getMessage());
        }
      });
    }
    UpdateException error = null;
    // Only a forced download runs UpdateChecker2.check. A thrown UpdateException is kept, not
    // rethrown, and decides between the failure and ready notices.
    if (force) {
      try {
        UpdateChecker2.check(UpdateUrls.getDefault(), BuildInfo.getVersion());
      } catch (UpdateException e) {
        error = e;
      }
    }
    // The result notice appears later through runLater, but the status-bar text is set right away,
    // whether or not the check failed.
    AppContext2.runLater(new DownloadResultHandler(this, error, module, build, force, versionInfo));
    statusBar.setStatus("The downloaded program update should be applied now.");
  }

  @Override
  public void notifyVersionUpgradeRequired(@NotNull String module, @NotNull String versionInfo, int build) {
    // A required upgrade is treated as a forced download, so the check always runs first.
    downloadUpdate(module, versionInfo, build, true);
  }

  @Override
  public final void notifyFetchProblem(@NotNull FetchResult fetchResult, @NotNull String message, @NotNull String details) {
    AppContext2.runLater(() -> {
      // Any current download notice is hidden first, even for results that then return without
      // showing anything.
      if (currentNotification != null) {
        currentNotification.setVisible(false);
      }
      // Delayed fetches and local builds that are newer or identical produce no message.
      if (fetchResult == FetchResult.FETCH_DELAYED
          || fetchResult == FetchResult.LOCAL_BUILD_MORE_RECENT
          || fetchResult == FetchResult.LOCAL_BUILD_IDENTICAL) {
        return;
      } else if (fetchResult == FetchResult.INSTALLATION_BROKEN || fetchResult == FetchResult.INSTALLATION_COULD_NOT_BE_UPDATED) {
        MessageDialogs.showError("scNotificationUpdateCheckHandlerFetchProblem", ColorScheme.getIcon(), message, details, true, AppContext2.getInstance().getPanelContext());
      } else {
        new FetchProblemNotification(this, "update-fetch-problem", null, message, NotificationSeverity.WARNING, null, true, parentWindow, details).show();
      }
    });
  }

  @NotNull
  final String formatVersion(@NotNull String buildVersion, int build) {
    // Adds the build only when the given string equals the installed version. With installed
    // "2.1", ("2.1", 512) gives "2.1 (build 512)", while ("2.2", 600) gives "2.2".
    return buildVersion + (Objects.equals(buildVersion, installInfo.getVersion()) ? " (build " + build + ")" : "");
  }

  private void showNotification(@NotNull String module,
                                @Nullable String logFilePath,
                                String moduleRevision,
                                @Nullable String build,
                                @Nullable String url,
                                @Nullable String details,
                                @Nullable Runnable versionAvailable,
                                @Nullable Integer revision,
                                @NotNull UpdateCheckContext context) {
    show(new UpdateNotification(this, "update-check-" + module, logFilePath, moduleRevision, NotificationSeverity.INFO, null, true, parentWindow, build, url, details, versionAvailable, revision), context);
  }

  /**
   * Shows the answer of a check; a check the user asked for shows it even when the user put it off.
   */
  private static void show(@NotNull Notification notification, @NotNull UpdateCheckContext context) {
    if (context.isUserInitiated()) {
      notification.setVisible(true);
    } else {
      notification.show();
    }
  }
}
