/*
 * An AlignmentFinder that finds nothing: each call returns null whatever its arguments, and the
 * monitor is not touched.
 */
package nortania;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class NullAlignmentFinder implements AlignmentFinder {

  @Override
  @Nullable
  public Alignment findAlignment(final List leftRanges, final List rightRanges, final boolean ignoreWhiteSpaces, final ProgressMonitor monitor) {
    return null;
  }
}
