/*
 * IOException for update failures that carries an id, a details text and two flags, informational
 * and retryable. Callers use the informational flag to choose between an info and an error dialog.
 * describe reports the id with the running build number, so AppContext must be initialised before
 * it is called.
 */
package nortania;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UpdateException extends IOException implements Reportable {

  private final String details;
  private final String id;
  private final boolean informational;
  private final boolean retryable;

  public UpdateException(@NotNull String message, @NotNull String id, @NotNull String details, @Nullable Throwable throwable, boolean informational, boolean retryable) {
    super(message, throwable);
    this.details = details;
    this.id = id;
    this.informational = informational;
    this.retryable = retryable;
  }

  @Override
  public String describe() {
    return id + "; build=" + AppContext.getBuildNumber();
  }

  public boolean isInformational() {
    return informational;
  }

  @NotNull
  public String getDetails() {
    return details;
  }

  public boolean isRetryable() {
    return retryable;
  }

  public String getFullMessage() {
    // For example, message "X failed" and details "disk full" give "X failed Details: disk full".
    return getMessage() + " Details: " + details;
  }
}
