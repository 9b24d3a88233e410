/*
 * One presentation of aligned rows: a view position maps to a row index, text, per-side line
 * numbers and markers.
 */
package nortania;

import org.jetbrains.annotations.NotNull;

public interface LineView {
    int getLineCount();

    int getLeftCount();

    int getRightCount();

    int getLeftLineNumber(int index);

    int getRightLineNumber(int index);

    int getLineIndex(int index);

    String getText(int index);

    @NotNull Object [] getMarkers(int index);
}
