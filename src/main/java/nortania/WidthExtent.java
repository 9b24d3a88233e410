/*
 * Measures a size by its width, so columns are sized by the same code as rows.
 */
package nortania;

import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;

class WidthExtent implements SizeMeasure {
    @Override
    public String toString() {
        return "width";
    }

    @Override
    public int measure(@NotNull Point size) {
        return size.x;
    }

}
