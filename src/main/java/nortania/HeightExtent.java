/*
 * Measures a size by its height, so rows are sized by the same code as columns.
 */
package nortania;

import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;

class HeightExtent implements SizeMeasure {
    @Override
    public String toString() {
        return "height";
    }

    @Override
    public int measure(@NotNull Point size) {
        return size.y;
    }

}
