package nortania;

import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;

/**
 * Used to decouple the calculation of heights and widths, so that [LayoutBuilder] handles columns and rows with the
 * same code (see [HeightExtent] and [WidthExtent] for the two instances of this interface).
 */
interface SizeMeasure {
    /** Returns the measured dimension of the given size. */
    int measure(@NotNull Point s);
}
