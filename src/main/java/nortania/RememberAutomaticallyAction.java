/*
 * A checkable action that sets the remember-automatically option of flag to a fixed value.
 */
package nortania;

import org.jetbrains.annotations.NotNull;

public final class RememberAutomaticallyAction
  extends ToggleAction {

  private final PathSortings flag;
  private final boolean value;

  public RememberAutomaticallyAction(PathSortings flag, FolderComparison target, boolean value) {
    super(target);
    this.flag = flag;
    this.value = value;
    setCheckable(true);
    setRetainState(true);
    init();
  }

  @Override
  public void contextChanged() {
    super.contextChanged();
    // Checked when the option already equals this action's value.
    setChecked(this.flag.isRememberAutomatically() == this.value);
  }

  @Override
  protected void execute(@NotNull FolderComparison target, @NotNull LocalFileSystem share) {
    // Switching the option on also marks the flagged entries in the current list; the folder is
    // reloaded either way.
    flag.setRememberAutomatically(value);
    if (value) {
      Browser browser = target.getCurrent();
      browser.markFlagged();
    }
    target.reload();
  }

}
