package nortania;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Copies the left path of a comparison to its right path.
 *
 * @see AbstractFileOperation
 */
final class CopyOperation extends AbstractFileOperation {

  private final ActionHandler operation;
  private final PanelContext context;

  /**
   * Creates a new copy operation.
   *
   * @param leftRight the folder comparison to base the operation on
   * @param operation the file operations that perform the copy
   * @param context   the panel context passed to the file operations
   */
  public CopyOperation(@NotNull FolderComparison leftRight, @NotNull ActionHandler operation, @NotNull PanelContext context) {
    super(leftRight);
    this.operation = operation;
    this.context = context;

    // Called last, so operation and context are both set when init() runs.
    init();
  }

  protected void executeCopy(@NotNull FolderComparison fileComparison) {
    final Path from = fileComparison.getLeftPath();
    final Path to = fileComparison.getRightPath();

    // Always copies the left path onto the right path. The direction comes only from the
    // comparison sides.
    operation.copy(from, to, context);
  }

  @Override
  protected void execute(@NotNull Object argument) {
    // The argument must be a FolderComparison; any other type fails the cast.
    executeCopy((FolderComparison) argument);
  }
}
