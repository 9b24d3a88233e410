package nortania;

/**
 * The circumstances of one update check, handed to its {@link UpdateCheckListener}: whether the user asked for it
 * (Help menu) or it ran by itself (at the start and every 8 hours).
 */
public final class UpdateCheckContext {
  private final boolean userInitiated;

  public UpdateCheckContext(boolean userInitiated) {
    this.userInitiated = userInitiated;
  }

  public boolean isUserInitiated() {
    return userInitiated;
  }
}
