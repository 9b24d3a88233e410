/*
 * Maps a Range to palette colors and to column counts, choosing the color by which side of the
 * range is empty. The Object-typed interface methods cast to Range and delegate, so any other
 * argument type throws ClassCastException. The useAlternate flag is fixed at construction and
 * selects which side countLeft and countRight read.
 */
package nortania;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

class ColorPicker implements CountedColorSource {

  private final ColorPalette palette;
  private final boolean useAlternate;

  public ColorPicker(final ColorPalette palette, final boolean useAlternate) {
    this.palette = palette;
    this.useAlternate = useAlternate;
  }

  public int countLeft(final Range range) {
    return range.getStart(useAlternate);
  }

  public int countRight(final Range range) {
    return range.getEnd(useAlternate);
  }

  public Color colorOf(@NotNull final Range range) {
    return pickColor(range, false);
  }

  public Color highlightColorOf(@NotNull final Range range) {
    return pickColor(range, true);
  }

  @NotNull
  private Color pickColor(@NotNull final Range range, final boolean active) {
    // If the range is empty on the true side, the conflict background is used. Otherwise, if the
    // false side is empty, the border color is used. If neither side is empty, the changed
    // background is used. The active flag selects the highlighted variant of each.
    if (range.getLength(true) == 0) {
      return palette.getConflictBackground(active);
    }
    else if (range.getLength(false) == 0) {
      return palette.getBorderColor(active);
    }
    else {
      return palette.getChangedBackground(active);
    }
  }

  @Override
  public Color getHighlightColor(@NotNull final Object range) {
    return highlightColorOf((Range)range);
  }

  @Override
  public Color getColor(@NotNull final Object range) {
    return colorOf((Range)range);
  }

  @Override
  public int getRightCount(final Object range) {
    return countRight((Range)range);
  }

  @Override
  public int getLeftCount(final Object range) {
    return countLeft((Range)range);
  }
}
