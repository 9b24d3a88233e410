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
}
