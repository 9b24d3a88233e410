package nortania;

import org.jetbrains.annotations.NotNull;

public final class MarkFlaggedAction
  extends ToggleAction {

  private final PathSortings flag;

  public MarkFlaggedAction(PathSortings flag, FolderComparison target) {
    super(target);
    this.flag = flag;
    setup();
  }

  @Override
  protected boolean matches(@NotNull FolderComparison item) {
    return super.matches(item) && !flag.isRememberAutomatically();
  }

  @Override
  protected void perform(@NotNull FolderComparison leaf, @NotNull LocalFileSystem share) {
    Browser browser = leaf.getCurrent();
    browser.markFlagged();
  }

  @Override
  protected boolean canHandle(@NotNull Object target) {
    return matches((FolderComparison) target);
  }

}
