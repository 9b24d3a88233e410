package nortania;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Moves the current path of a comparison to its other path.
 *
 * @see CopyOperation
 */
final class MoveOperation extends AbstractFileOperation {

  private final ActionHandler operation;
  private final PanelContext context;

  /**
   * Creates a new move operation.
   *
   * @param leftRight the folder comparison to base the operation on
   * @param operation the file operations that perform the move
   * @param context   the panel context passed to the file operations
   */
  public MoveOperation(@NotNull FolderComparison leftRight, @NotNull ActionHandler operation, @NotNull PanelContext context) {
    super(leftRight);
    this.operation = operation;
    this.context = context;

    // Called last, so operation and context are both set when init() runs.
    init();
  }

  protected void executeMove(@NotNull FolderComparison fileComparison) {
    // This uses the comparison's directories, unlike CopyOperation, which uses its paths. It
    // always moves from left to right.
    final Path from = fileComparison.getLeftDirectory();
    final Path to = fileComparison.getRightDirectory();

    operation.move(from, to, context);
  }

  @Override
  protected void execute(@NotNull Object argument) {
    // The argument must be a FolderComparison; any other type fails the cast.
    executeMove((FolderComparison) argument);
  }
}
