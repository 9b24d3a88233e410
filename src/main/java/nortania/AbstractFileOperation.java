package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Base class for file operations on a folder comparison.
 */
public abstract class AbstractFileOperation<T> extends AbstractTask2<T> {

  protected AbstractFileOperation(@NotNull T leftRight) {
    super(leftRight);
  }

  /**
   * Only applicable if the comparison is neither read-only nor has changes.
   */
  @Override
  protected boolean isEligible(@NotNull T argument) {
    // The argument must be a FolderComparison. Any other type fails this cast with a
    // ClassCastException rather than returning false.
    return checkEligible((FolderComparison) argument);
  }

  protected boolean checkEligible(@NotNull FolderComparison fileComparison) {
    return !fileComparison.isReadOnly() && !fileComparison.hasChanges();
  }
}
