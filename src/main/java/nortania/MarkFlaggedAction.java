/*
 * An action that marks the flagged entries in the current list.
 */
package nortania;

import org.jetbrains.annotations.NotNull;

public final class MarkFlaggedAction
  extends ToggleAction {

  private final PathSortings flag;

  public MarkFlaggedAction(PathSortings flag, FolderComparison target) {
    super(target);
    this.flag = flag;
    init();
  }

  @Override
  protected boolean isApplicable(@NotNull FolderComparison item) {
    // Offered only while flag does not remember automatically.
    return super.isApplicable(item) && !flag.isRememberAutomatically();
  }

  @Override
  protected void execute(@NotNull FolderComparison leaf, @NotNull LocalFileSystem share) {
    Browser browser = leaf.getCurrent();
    browser.markFlagged();
  }

  @Override
  protected boolean isApplicable(@NotNull Object target) {
    // Casts the target to FolderComparison and delegates to the typed check.
    return isApplicable((FolderComparison) target);
  }

}
