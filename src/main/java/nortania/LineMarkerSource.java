package nortania;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.Nullable;

/**
 * Gives a line of the unified view a mark of its own in the gutter (for example a bookmark or search hit).
 */
interface LineMarkerSource {
    /** @return the mark's colour for the line, or null for none */
    @Nullable
    Color markerColor(int line);
}
