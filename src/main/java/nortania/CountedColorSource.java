package nortania;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

/**
 * Where a change lies on each side (its first line on the left and on the right) and the colours a bar marks it
 * with.
 */
interface CountedColorSource {
    Color getColor(@NotNull Object change);

    /** The colour of the change while it is the current one. */
    Color getHighlightColor(@NotNull Object change);

    int getLeftCount(Object change);

    int getRightCount(Object change);
}
