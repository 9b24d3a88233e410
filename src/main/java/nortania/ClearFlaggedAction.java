package nortania;

import org.jetbrains.annotations.NotNull;

public final class ClearFlaggedAction
  extends ToggleAction {

  private final PathSortings flag;

  public ClearFlaggedAction(PathSortings flag, FolderComparison target) {
    super(target);
    this.flag = flag;
    setCheckStyle(true);
    setup();
  }

  @Override
  public void contextChanged() {
    super.contextChanged();
    FolderComparison folder = (FolderComparison)this.getTarget();
    LocalFileSystem share = folder.getLeftFile();
    setSelected(share != null && !folder.isReadOnly() && flag.hasSorting(share));
  }

  @Override
  protected void perform(@NotNull FolderComparison leaf, @NotNull LocalFileSystem share) {
    Browser list = leaf.getCurrent();
    list.clearFlagged();
  }

}
