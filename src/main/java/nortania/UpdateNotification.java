/*
 * Update-check notice whose body and links depend on which optional fields are set: rich-text
 * details, plain extra info, a Download Now link, an Open Browser link, and a countdown with close
 * hint when a priority is given. performAction runs the download callback, opens the URL, or opens
 * as a link any action text containing "://".
 */
package nortania;

import org.jetbrains.annotations.NotNull;

class UpdateNotification extends Notification {
  final UpdateChecker owner;
  final String details;
  final String extraInfo;
  final String url;
  final Runnable onDownload;
  final Integer priority;

  private final String downloadNowId = actionId("download-now");
  private final String openBrowserId = actionId("open-brower");

  UpdateNotification(UpdateChecker owner, String id, String title, String message, NotificationSeverity severity, NotificationGroup options, boolean closeable, NotificationsHost parentWindow, String details, String extraInfo, String url, Runnable onDownload, Integer priority) {
    super(id, title, message, severity, options, closeable, parentWindow);
    this.owner = owner;
    this.details = details;
    this.extraInfo = extraInfo;
    this.url = url;
    this.onDownload = onDownload;
    this.priority = priority;
  }

  @Override
  public void render(@NotNull CellWriter content) {
    if (details != null) {
      RichText.write(details, content);
    }
    if (extraInfo != null) {
      // The blank-line gap is written only between two texts, so extra info alone starts at the
      // top.
      if (details != null) {
        content.newLines(2);
      }
      content.write(extraInfo);
    }
    if (url != null || onDownload != null || priority != null) {
      content.newLines(2);
    }
    boolean needsBar = false;
    if (onDownload != null) {
      content.writeLink("Download Now", downloadNowId);
      needsBar = true;
    }
    if (url != null) {
      // needsBar puts separators only between items actually written; for example, a URL alone
      // yields just the Open Browser link with no leading separator.
      if (needsBar) {
        addSeparator(content);
      }
      content.writeLink("Open Browser", openBrowserId);
      needsBar = true;
    }
    if (priority != null) {
      if (needsBar) {
        addSeparator(content);
      }
      addCountdown(content);
      addSeparator(content);
      addCloseHint(content);
    }
  }

  @Override
  public void performAction(@NotNull String action) {
    if (onDownload != null && action.equals(downloadNowId)) {
      onDownload.run();
      // The notice is closed after the download callback runs; Open Browser leaves it open.
      close();
    } else if (url != null && action.equals(openBrowserId)) {
      BrowserLauncher.openUrl(url);
    } else if (action.contains("://")) {
      BrowserLauncher.openUrl(action);
    } else {
      super.performAction(action);
    }
  }

  @Override
  protected void handleClose() {
    // The priority doubles as the close argument; without one, 7 is used.
    close(priority != null ? priority : 7);
  }
}
