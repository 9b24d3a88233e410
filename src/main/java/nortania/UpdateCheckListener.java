package nortania;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Receives what an update check finds: a new version, a message of the vendor, a survey, a download's progress and
 * end, or a problem. The notifications of what the server answered (a new version, a major update, a message, a
 * survey) are called on the UI thread, the others on the checking thread.
 */
public interface UpdateCheckListener {
  /**
   * Returns whether the checks are wanted at all.
   */
  boolean isEnabled();

  /**
   * Returns whether the check of the given mode is due, the licence (or evaluation) running until the end date.
   */
  boolean isCheckDue(@NotNull String mode, @NotNull Date endDate);

  /**
   * A newer build is available: the message that says so, its description and web page; the runnable, if any,
   * downloads it.
   */
  void notifyVersionAvailable(int build, @NotNull String message, @Nullable String description, @Nullable String website,
                              @Nullable Runnable runnable, @NotNull UpdateCheckContext context);

  /**
   * A new major version is available, which the licence may not cover.
   */
  void notifyMajorUpdate(@NotNull String key, @NotNull String message, @NotNull String suggestVersion, @NotNull String outcome,
                         @Nullable String details, @NotNull UpdateCheckContext context);

  /**
   * The vendor has a message.
   */
  void notifyInfo(@NotNull String build, @NotNull String message, @NotNull String website, @Nullable String details,
                  @NotNull UpdateCheckContext context);

  /**
   * The vendor asks a survey question.
   */
  void notifySurvey(@NotNull Survey survey, @NotNull UpdateCheckContext context);

  void notifyDownloadStarted(@NotNull String module, int build);

  void onDownloadProgress(@NotNull String to, int downloaded, int quantity);

  /**
   * The build has been downloaded; with force, the installation must be upgraded to it now.
   */
  void downloadUpdate(@NotNull String module, @NotNull String versionInfo, int build, boolean force);

  /**
   * The installed version may not be used any more: it must be upgraded to the build.
   */
  void notifyVersionUpgradeRequired(@NotNull String module, @NotNull String versionInfo, int build);

  /**
   * The check or the download did not bring a newer build: how it ended, the message that says so and its details
   * (such as the error).
   */
  void notifyFetchProblem(@NotNull FetchResult fetchResult, @NotNull String message, @NotNull String details);
}
