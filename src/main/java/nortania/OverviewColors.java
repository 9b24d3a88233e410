package nortania;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

/**
 * Where a change lies in a pane (start inclusive, end exclusive line) and how the overview ruler paints it.
 */
interface OverviewColors<T> {
    int getStart(T item);

    int getEnd(T item);

    Color getBackground(@NotNull T item);

    Color getForeground(@NotNull T item);
}
