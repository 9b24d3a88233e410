package nortania;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

public interface ColorPalette extends PanelColors {
  @NotNull
  Color getSelectionBackground(boolean active);

  @NotNull
  Color getSelectionForeground();

  @NotNull
  Color getAddedBackground(boolean active);

  @NotNull
  Color getAddedForeground();

  @NotNull
  Color getRemovedBackground(boolean active);

  @NotNull
  Color getRemovedForeground();

  @NotNull
  Color getChangedBackground(boolean active);

  @NotNull
  Color getConflictBackground(boolean active);

  @NotNull
  Color getBorderColor(boolean active);

  /** Background of the line the caret is on while the pane has the focus. */
  @NotNull
  Color getCaretLineBackground();

  /** Whether the caret line is painted with {@link #getCaretLineBackground()}. */
  boolean isCaretLineHighlighted();

  /** Foreground of the meta lines (notes and information lines instead of text). */
  @NotNull
  Color getMetaForeground();

  /**
   * Backgrounds for the two kinds of meta line; both use getMetaForeground() for text.
   */
  @NotNull
  Color getMetaInfoBackground();

  @NotNull
  Color getMetaNoteBackground();

  /** Background of the line-number gutter. */
  @NotNull
  Color getGutterBackground();

  @NotNull
  Color getLineNumberForeground();

  /** Foreground of text without a syntax class. */
  @NotNull
  Color getDefaultColor();

  /** Background of lines outside the changes. */
  @NotNull
  Color getDefaultBackground();

  /** Foreground of lines outside the changes. */
  @NotNull
  Color getDefaultForeground();

  /** Colour of lines outside the changes on an overview stripe. */
  @NotNull
  Color getNeutralColor();

  /** Colour of lines outside the changes on an overview stripe, every other block. */
  @NotNull
  Color getAltNeutralColor();
}
