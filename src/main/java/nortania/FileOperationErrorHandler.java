/*
 * Turns file, directory, archive, link and host-key failures reported through CopyErrorHandler
 * into dialogs, and maps the user's button choice back to a boolean or a UserChoice. Most
 * callbacks build a message text with spaces in paths made non-breaking and an exception
 * description from appendExceptionDetails, then call MessageDialogs or open a ContinuePrompt,
 * RetryPrompt, OverwritePrompt or CopyErrorPrompt. Three pieces of state last as long as the
 * instance: remembered answer keys, one overwrite decision and an ignore-all flag. Nothing here
 * resets them, so a remembered answer holds for every later call on the same instance.
 */
package nortania;

import java.io.File;
import java.io.IOException;
import java.nio.file.AccessDeniedException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.HashSet;
import java.util.Set;

import com.miratra.encoding.io.PathUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FileOperationErrorHandler implements CopyErrorHandler {

  /**
   * Builds a user-readable description of the exception. {@link AccessDeniedException} and
   * {@link FileAlreadyExistsException} get a specific message, other exceptions show their localized message.
   *
   * @param exception the exception to describe
   * @return a description of the exception
   */
  public static String describeException(Exception exception) {
    // Produces the same text the dialogs show after "failed with this error:", e.g. a
    // FileAlreadyExistsException yields "File already exists.".
    StringBuilder text = new StringBuilder();
    appendExceptionDetails(exception, text);
    return text.toString();
  }

  /**
   * Package-visible, together with context, so the prompt classes show the same window title and
   * use the same context.
   */
  final String dialogTitle;
  final PanelContext context;
  /**
   * Used only by appendModifiedTime for the time lines in the overwrite details.
   */
  private final DateFormat dateFormat;

  /**
   * Holds the String keys of askContinue calls answered "Ignore" and askRetryOrSkip calls answered
   * "Skip All"; a stored key suppresses later dialogs with that key. Callbacks can share a key:
   * onReadError and onArchiveError both use "failedToOverwriteFile".
   */
  private final Set rememberedAnswers = new HashSet();

  /**
   * Set when shouldSkipList gets "Ignore"; from then on it returns true without a dialog.
   */
  private boolean ignoreAllErrors;

  /**
   * Null until "Overwrite All" or "Skip All" is chosen in resolveConflict or onEntry(Path,
   * RemotePath); both return it from then on without a dialog, so the decision is shared between
   * them.
   */
  private UserChoice overwriteDecision;

  public FileOperationErrorHandler(String dialogTitle, DateFormatProvider dateFormatProvider, PanelContext context) {
    this.dialogTitle = dialogTitle;
    this.context = context;

    // The provider is asked once here; the same format serves every later overwrite message.
    dateFormat = dateFormatProvider.getDateFormat();
  }

  @Override
  public boolean confirmOverwrite(@Nullable Path source, @NotNull Path destination) {
    // The heading names only the destination's file name, while the details list full paths with
    // time and size.
    String content = buildOverwriteQuestion(destination);
    String details = buildOverwriteDetails(source, destination);

    // Unlike resolveConflict, this consults no remembered decision and asks every time.
    return MessageDialogs.confirm(ConfirmDialog.QUESTION_ICON, null, dialogTitle, content, details, "Overwrite", true, context);
  }

  @Override
  public boolean shouldSkipDeleteError(Path path, IOException e) {
    StringBuilder text = new StringBuilder();
    text.append("Deleting the file\n\n");
    text.append(getPathText(path));
    text.append("\n\nfailed with this error:\n");
    appendExceptionDetails(e, text);

    // The heading shows only the file name and the body the full path; the boolean from ask is
    // returned unchanged.
    return MessageDialogs.ask(null,
                              dialogTitle,
                              "Overwriting the file '" + getFileNameText(path) + "' failed.",
                              text.toString(),
                              "Retry",
                              false,
                              context);
  }

  @Override
  @NotNull
  public UserChoice resolveConflict(@Nullable Path source, @NotNull Path destination) {
    // A remembered "Overwrite All" or "Skip All" answers this and every later conflict, including
    // those from onEntry(Path, RemotePath).
    if (this.overwriteDecision != null) {
      return this.overwriteDecision;
    }

    // The destination reaches the prompt through its string form as a RemotePath; a null source
    // drops the "with" part of the text.
    OverwritePrompt dialog = new OverwritePrompt(this, RemotePath.of(destination.toString()), source);
    int result = dialog.open();
    // Maps the prompt index: -1 ABORT, 0 OK once, 1 stores OK, 2 SKIP once, 3 stores SKIP and
    // falls into case 2. Example: choosing "Skip All" (3) returns SKIP, and the next call returns
    // SKIP without asking.
    switch (result) {
      case -1:
        return UserChoice.ABORT;
      case 0:
        return UserChoice.OK;
      case 1:
        this.overwriteDecision = UserChoice.OK;
        break;
      case 3:
        // "Skip All" remembers the decision and then skips like "Skip"
        this.overwriteDecision = UserChoice.SKIP;
      case 2:
        return UserChoice.SKIP;
      default:
        // Any index beyond the four buttons and -1 fails instead of being read as a choice.
        throw new IllegalValueException("Unsupported value " + result);
    }
    // Reached only from case 1, after OK has been stored.
    return UserChoice.OK;
  }

  @Override
  public boolean shouldSkipCreateDirError(@NotNull Path directory, @NotNull IOException exception) {
    StringBuilder text = new StringBuilder();
    text.append("Creating the directory\n\n");
    text.append(getPathText(directory));
    text.append("\n\nfailed with this error:\n");
    appendExceptionDetails(exception, text);

    // An "Ignore" answer stores "failedToCreateDir", so later directory-creation errors on this
    // handler return true without a dialog; a cancelled prompt returns false.
    return askContinue("failedToCreateDir",
                       "Creating the directory '" + getFileNameText(directory) + "' failed.",
                       text.toString());
  }

  @Override
  public boolean shouldSkipMoveError(@Nullable Path source, @NotNull Path target, @NotNull IOException exception) {
    // An ArchiveException gets no dialog and the method returns false.
    if (exception instanceof ArchiveException) {
      return false;
    }
    StringBuilder text = new StringBuilder();
    text.append("Creating\n\n");
    // The source is optional; without it the text names only the target.
    if (source != null) {
      text.append(getPathText(source));
      text.append("\n\nto\n\n");
    }
    text.append(getPathText(target));
    text.append("\n\nfailed with this error:\n");
    appendExceptionDetails(exception, text);

    // Uses key "failedToCopyFile", so "Ignore" here silences only later calls of this method.
    return askContinue("failedToCopyFile",
                       "Creating the file '" + getFileNameText(target) + "' failed.",
                       text.toString());
  }

  @Override
  public boolean shouldSkipCopyError(@NotNull Path source, @NotNull Path target, @NotNull IOException exception) {
    StringBuilder text = new StringBuilder();
    text.append("Moving\n");
    text.append(getPathText(source));
    text.append("\nto\n");
    text.append(getPathText(target));
    text.append("\nfailed with this error:\n");
    appendExceptionDetails(exception, text);

    // Key "failedToMove" is separate from the other askContinue keys, so ignoring here does not
    // silence create or read errors.
    return askContinue("failedToMove",
                       "Moving the file '" + getFileNameText(source) + "' failed.",
                       text.toString());
  }

  @Override
  @NotNull
  public UserChoice onReadError(@NotNull Path target, @NotNull IOException exception) {
    StringBuilder text = new StringBuilder();
    text.append("Deleting the file\n\n");
    text.append(getPathText(target));
    text.append("\n\nbefore the copy operation failed with this error:\n");
    appendExceptionDetails(exception, text);

    // askRetry always offers Skip, so a stored "failedToOverwriteFile" key returns SKIP at once,
    // also for keys stored by onArchiveError.
    return askRetry("failedToOverwriteFile",
                    "Overwriting the file '" + getFileNameText(target) + "' failed.",
                    text.toString());
  }

  @Override
  public UserChoice onFailure(@NotNull Path path, boolean isDir, boolean showSkip, @NotNull IOException exception) {
    StringBuilder text = new StringBuilder();
    // isDir picks both the wording and the key below, so file and directory delete errors are
    // remembered separately.
    text.append("Deleting the ").append(isDir ? "directory" : "file");
    text.append("\n\n");
    text.append(getPathText(path));
    text.append("\n\n");
    text.append("failed with this error:\n");
    appendExceptionDetails(exception, text);

    // With showSkip false only "Retry" is offered, no stored key applies, and any answer but -1
    // gives OK.
    return askRetryOrSkip(isDir ? "failedToDeleteDir" : "failedToDeleteFile",
                          "Deleting the " + (isDir ? "directory" : "file") + " '" + getFileNameText(path) + "' failed.",
                          text.toString(),
                          showSkip);
  }

  @Override
  public boolean shouldSkipException(@NotNull Path source, @NotNull Exception exception) {
    StringBuilder text = new StringBuilder();
    text.append("Reading\n");
    text.append(getPathText(source));
    text.append("\nfailed with this error:\n");
    appendExceptionDetails(exception, text);

    // Key "failedToRead" applies to every exception type, since appendExceptionDetails accepts any
    // Exception.
    return askContinue("failedToRead",
                       "Reading the file '" + getFileNameText(source) + "' failed.",
                       text.toString());
  }

  @Override
  public void logDetail(String message, String details) {
    // Shows an error and returns nothing; no stored state is read or changed.
    MessageDialogs.showError(null,
                             dialogTitle,
                             message,
                             details,
                             false,
                             context);
  }

  @Override
  public void onMoveError(@NotNull Path source, @NotNull Path target, IOException exception) {
    // An ArchiveException ends the method with no dialog.
    if (exception instanceof ArchiveException) {
      return;
    }
    StringBuilder text = new StringBuilder();
    text.append("Copying\n\n");
    text.append(getPathText(source));
    text.append("\n\nto\n\n");
    text.append(getPathText(target));
    text.append("\n\nfailed with this error:\n");
    appendExceptionDetails(exception, text);

    MessageDialogs.showError(null,
                             dialogTitle,
                             "Copying the file '" + getFileNameText(source) + "' failed.",
                             text.toString(),
                             false,
                             context);
  }

  @Override
  public void onDeleteError(@NotNull Path source, @NotNull Path target, IOException exception) {
    // An ArchiveException ends the method with no dialog.
    if (exception instanceof ArchiveException) {
      return;
    }
    StringBuilder text = new StringBuilder();
    text.append("Moving\n\n");
    text.append(getPathText(source));
    text.append("\n\nto\n\n");
    text.append(getPathText(target));
    text.append("\n\nfailed with this error:\n");
    appendExceptionDetails(exception, text);

    MessageDialogs.showError(null,
                             dialogTitle,
                             "Moving the file '" + getFileNameText(source) + "' failed.",
                             text.toString(),
                             false,
                             context);
  }

  @Override
  public boolean shouldSkipRead(Path path, IOException e) {
    StringBuilder text = new StringBuilder();
    text.append("Deleting the directory\n\n");
    text.append(getPathText(path));
    text.append("\n\nfailed with this error:\n");
    appendExceptionDetails(e, text);

    // The keys here are "directory" and, in shouldSkipWrite, "file", each remembered on its own.
    return askContinue("directory",
                       "Failed to delete the directory '" + getFileNameText(path) + "'.",
                       text.toString());
  }

  @Override
  public boolean shouldSkipWrite(Path path, IOException e) {
    StringBuilder text = new StringBuilder();
    text.append("Deleting the file\n\n");
    text.append(getPathText(path));
    text.append("\n\nfailed with this error:\n");
    appendExceptionDetails(e, text);

    return askContinue("file",
                       "Failed to delete the file '" + getFileNameText(path) + "'.",
                       text.toString());
  }

  @Override
  public void onTargetIsDirectory(Path old, Path renamed) {
    // Both texts use only the file names of the two paths.
    MessageDialogs.showError(null,
                             dialogTitle,
                             "Directory '" + getFileNameText(renamed) + "' already exists.",
                             "Can't rename the file '" + getFileNameText(old) + "' to a directory.",
                             false,
                             context);
  }

  @Override
  public void onCopyError(Path old, Path renamed, IOException e) {
    // The details line comes from describeException, e.g. "File already exists." for a
    // FileAlreadyExistsException.
    MessageDialogs.showError(null,
                             dialogTitle,
                             "Failed to rename '" + getFileNameText(old) + "' to '" + getFileNameText(renamed) + "'.",
                             describeException(e),
                             false,
                             context);
  }

  @Override
  public boolean onEntry(RemotePath source, RemotePath location, boolean exists) {
    // An existing location is reported as an error and answered with false; no overwrite question
    // follows.
    if (exists) {
      MessageDialogs.showError(null,
                               dialogTitle,
                               "Directory '" + escapeSpaces(location.getName()) + "' already exists.",
                               "Can't rename the file '" + escapeSpaces(source.getName()) + "' to a directory.",
                               false,
                               context);
      return false;
    }

    // Here the full path strings are shown, each indented by two non-breaking spaces.
    return MessageDialogs.confirm(ConfirmDialog.QUESTION_ICON,
                                  null,
                                  dialogTitle,
                                  "Should the file '" + escapeSpaces(location.toString()) + "' be overwritten?",
                                  "Trying to overwrite file\n\u00a0\u00a0" + escapeSpaces(location.toString()) +
                                      "\nwith file\n\u00a0\u00a0" + escapeSpaces(source.toString()),
                                  "Overwrite",
                                  true,
                                  context);
  }

  @Override
  public void onError(RemotePath old, RemotePath file, IOException e) {
    MessageDialogs.showError(null,
                             dialogTitle,
                             "Failed to rename '" + escapeSpaces(old.getName()) + "' to '" + escapeSpaces(file.getName()) + "'.",
                             describeException(e),
                             false,
                             context);
  }

  @Override
  public boolean shouldSkipList(Path dir, IOException e) {
    // Once set, every later listing error is skipped without a dialog.
    if (ignoreAllErrors) {
      return true;
    }
    CopyErrorPrompt prompt = new CopyErrorPrompt(this, dir, e);
    // -1 returns false, 0 skips this one, 1 ("Ignore") also sets ignoreAllErrors, and any other
    // index returns true.
    switch (prompt.open()) {
      case -1:
        return false;
      case 0:
        return true;
      case 1:
        this.ignoreAllErrors = true;
        return true;
      default:
        return true;
    }
  }

  @Override
  public void onListError(Path path, IOException e) {
    // The heading names only the file name; the details come from describeException.
    String title = "Failed to create archive " + getFileNameText(path) + ".";
    MessageDialogs.showError(null, dialogTitle, title, "Details: " + describeException(e), false, context);
  }

  @Override
  public void onRenameError(Path source, Path target, IOException e) {
    StringBuilder text = new StringBuilder();
    text.append("Creating link at\n\n");
    text.append(getPathText(target));
    text.append("\n\npointing to\n\n");
    text.append(getPathText(source));
    text.append("\n\nfailed with this error:\n");
    appendExceptionDetails(e, text);

    String details = text.toString();
    // Reported as a warning rather than an error, with the link target path first and the path it
    // points to second.
    MessageDialogs.showWarning(null, dialogTitle, "Failed to create symlink " + getFileNameText(target) + ".", details, false, context);
  }

  @Override
  public void onEntryError(Path path, String message) {
    MessageDialogs.showError(null, dialogTitle, "Unpacking file '" + getFileNameText(path) + "' failed.", message, false, context);
  }

  @Override
  public boolean shouldSkipEntry(String hostAndPort, String algorithm, String sha256) {
    // The host goes into the heading and the algorithm and fingerprint into the details;
    // shouldSkipArchiveEntry passes true where this passes false as ask's sixth argument.
    String title = "The host's " + algorithm + " key fingerprint is " + sha256 + ".";
    return MessageDialogs.ask(
        null,
        dialogTitle,
        "Please confirm the authenticity of the host '" + hostAndPort + "'.",
        title,
        "Accept",
        false,
        context
    );
  }

  @Override
  public boolean shouldSkipArchiveEntry(String hostAndPort, String algorithm, String sha256) {
    String title = "Please confirm the authenticity of the host '" + hostAndPort + "'.";
    // The details say the fingerprint differs from the known one; the result of ask is returned
    // unchanged.
    String message = "The host's new " + algorithm + " key fingerprint is " + sha256 + " which is different from the known one.\n\n" +
        "If in doubt, abort and ask the administrator.";
    return MessageDialogs.ask(null, dialogTitle, title, message, "Accept", true, context);
  }

  @Override
  public void onExtractError(String hostAndPort, File knownHosts, IOException exc) {
    StringBuilder sb = new StringBuilder();
    sb.append("Writing host key for '");
    sb.append(hostAndPort);
    sb.append("' to\n");
    // The known-hosts file is shown through PathUtil.toDisplayString, not through getPathText like
    // the other paths here.
    sb.append(PathUtil.toDisplayString(knownHosts.toPath()));
    sb.append("\nfailed with this error:\n");
    appendExceptionDetails(exc, sb);

    MessageDialogs.showError(null, dialogTitle, "Failed to write host key.", sb.toString(), false, context);
  }

  @Override
  public UserChoice onEntry(Path location, RemotePath dir) {
    // Shares overwriteDecision with resolveConflict and maps the prompt index the same way, with
    // location as the prompt's source path.
    if (overwriteDecision != null) {
      return overwriteDecision;
    }
    OverwritePrompt prompt = new OverwritePrompt(this, dir, location);
    int result = prompt.open();
    switch (result) {
      case -1:
        return UserChoice.ABORT;
      case 0:
        return UserChoice.OK;
      case 1:
        overwriteDecision = UserChoice.OK;
        break;
      case 3:
        // "Skip All" remembers the decision and then skips like "Skip"
        overwriteDecision = UserChoice.SKIP;
      case 2:
        return UserChoice.SKIP;
      default:
        throw new IllegalValueException("Unsupported value " + result);
    }
    return UserChoice.OK;
  }

  @Override
  public UserChoice onArchiveError(RemotePath target, IOException e) {
    StringBuilder text = new StringBuilder();
    text.append("Deleting the file\n\n");
    // Uses the RemotePath's path and name strings with spaces made non-breaking, instead of
    // getPathText.
    text.append(escapeSpaces(target.getPath()));
    text.append("\n\nbefore the copy operation failed with this error:\n");
    appendExceptionDetails(e, text);

    return askRetry("failedToOverwriteFile",
                    "Overwriting the file '" + escapeSpaces(target.getName()) + "' failed.",
                    text.toString());
  }

  /**
   * Returns true for "Continue" (0) or "Ignore" (1) and false when the prompt returns -1; "Ignore"
   * also stores the key, so later calls with it return true without a dialog.
   */
  private boolean askContinue(String key, String title, String text) {
    if (isRemembered(key)) return true;

    ContinuePrompt prompt = new ContinuePrompt(this, title, text);
    int result = prompt.open();
    if (result == -1) return false;
    if (result == 1) rememberAnswer(key);

    return true;
  }

  private void rememberAnswer(String key) {
    rememberedAnswers.add(key);
  }

  private boolean isRemembered(String key) {
    return rememberedAnswers.contains(key);
  }

  private String buildOverwriteQuestion(@NotNull Path target) {
    return "Should the file '" + getPathText(target.getFileName()) + "' be overwritten?";
  }

  /**
   * Lists the target path with its time and size, then the source path; a relative source gets no
   * time or size lines.
   */
  final String buildOverwriteDetails(@Nullable Path source, @NotNull Path target) {
    StringBuilder text = new StringBuilder();
    text.append("Trying to overwrite\n\n");
    text.append(getPathText(target));
    appendModifiedTime(target, text);
    appendFileSize(target, text);
    if (source != null) {
      text.append("\n\nwith\n\n");
      text.append(getPathText(source));
      if (source.isAbsolute()) {
        appendModifiedTime(source, text);
        appendFileSize(source, text);
      }
    }
    return text.toString();
  }

  /**
   * Each detail starts on a new line indented by two spaces; an IOException yields a placeholder
   * instead of failing the dialog.
   */
  private void appendModifiedTime(@NotNull Path target, StringBuilder text) {
    text.append("\n  ");
    try {
      FileTime lastModified = Files.getLastModifiedTime(target);
      text.append("last modified on ");
      // DateFormat.format accepts a Number as milliseconds since the epoch, so the millis are
      // passed boxed as a Long.
      text.append(dateFormat.format(Long.valueOf(lastModified.toMillis())));
    } catch (IOException ignored) {
      text.append("(last modified time not detectable)");
    }
  }

  private void appendFileSize(@NotNull Path target, StringBuilder text) {
    text.append("\n  ");
    try {
      long size = Files.size(target);
      // The default-locale number format adds grouping, e.g. 1234567 becomes "1,234,567" in an
      // English locale.
      text.append("file size: ").append(DecimalFormat.getNumberInstance().format(size));
    } catch (IOException ignored) {
      text.append("(file size not detectable)");
    }
  }

  private UserChoice askRetry(String key, String title, String text) {
    return askRetryOrSkip(key, title, text, true);
  }

  /**
   * A stored key applies only when Skip is shown. Otherwise index 0 gives OK, 1 SKIP, and 2 SKIP
   * while storing the key; without Skip any answer but -1 gives OK.
   */
  private UserChoice askRetryOrSkip(String key, String title, String text, boolean showSkip) {
    if (showSkip && isRemembered(key)) return UserChoice.SKIP;

    RetryPrompt prompt = new RetryPrompt(this, showSkip, title, text);
    int result = prompt.open();
    if (result == -1) return UserChoice.ABORT;

    if (!showSkip) return UserChoice.OK;

    if (result == 2) rememberAnswer(key);
    return result == 0 ? UserChoice.OK : UserChoice.SKIP;
  }

  /**
   * AccessDeniedException shows its message with spaces made non-breaking; any other type not
   * named here falls back to getLocalizedMessage.
   */
  private static void appendExceptionDetails(Exception exception, StringBuilder text) {
    if (exception instanceof AccessDeniedException) {
      text.append("Access denied at '").append(escapeSpaces(exception.getMessage())).append("'.");
    } else if (exception instanceof FileAlreadyExistsException) {
      text.append("File already exists.");
    } else {
      text.append("Details: ").append(exception.getLocalizedMessage());
    }
  }

  /**
   * Relies on the path having a file name element.
   */
  private static String getFileNameText(Path source) {
    return getPathText(source.getFileName());
  }

  static String getPathText(Path path) {
    return escapeSpaces(path.toString());
  }

  static String escapeSpaces(String text) {
    return text.replace(' ', '\u00A0');
  }
}
