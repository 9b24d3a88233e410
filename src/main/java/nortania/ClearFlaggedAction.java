/*
 * A checkable action that clears the flagged entries in the current list.
 */
package nortania;

import org.jetbrains.annotations.NotNull;

public final class ClearFlaggedAction
  extends ToggleAction {

  private final PathSortings flag;

  public ClearFlaggedAction(PathSortings flag, FolderComparison target) {
    super(target);
    this.flag = flag;
    setCheckable(true);
    init();
  }

  @Override
  public void contextChanged() {
    super.contextChanged();
    FolderComparison folder = (FolderComparison)this.getContext();
    LocalFileSystem share = folder.getCurrentFile();
    // The box is checked only when there is a current LocalFileSystem, the folder is not
    // read-only, and flag has a sorting for that file system.
    setChecked(share != null && !folder.isReadOnly() && flag.hasSorting(share));
  }

  @Override
  protected void execute(@NotNull FolderComparison leaf, @NotNull LocalFileSystem share) {
    Browser list = leaf.getCurrent();
    list.clearFlagged();
  }

}
