/*
 * Shows the rows listed in unifiedIndexes, which hold both sides' lines minus any hidden empty
 * last line. Each method maps a view position to a row and reads the per-row arrays, so a row has
 * a line number on each side where it exists and -1 on the other. Counts come from leftCount and
 * rightCount, which leave out hidden lines, unlike the single-side views, which report index array
 * lengths.
 */
package nortania;

import java.util.Arrays;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

class UnifiedLineView implements LineView {
    final DiffAlignment alignment;

    UnifiedLineView(DiffAlignment alignment) {
        this.alignment = alignment;
    }

    @Override
    public int getLineCount() {
        return alignment.unifiedIndexes.length;
    }

    @Override
    public int getLeftCount() {
        return alignment.leftCount;
    }

    @Override
    public int getRightCount() {
        return alignment.rightCount;
    }

    @Override
    public int getLeftLineNumber(int index) {
        return alignment.leftLineNumbers [alignment.unifiedIndexes [index]];
    }

    @Override
    public int getRightLineNumber(int index) {
        return alignment.rightLineNumbers [alignment.unifiedIndexes [index]];
    }

    @Override
    public int getLineIndex(int index) {
        return alignment.unifiedIndexes [index];
    }

    @Override
    public String getText(int index) {
        // Reads unifiedTexts, where the last left line may carry an added newline.
        return alignment.unifiedTexts [alignment.unifiedIndexes [index]];
    }

    /**
     * Example: left markers [A] and right markers [B] give [A, B]; when only one side is
     * non-empty, that side's array is returned as is; when neither is, the result is EMPTY.
     */
    @Override
    public @NotNull Object [] getMarkers(int index) {
        // A missing table counts as EMPTY, but a table entry can still be null, which the checks
        // below handle.
        Object [] leftMarkers = alignment.leftMarkers != null ? alignment.leftMarkers [alignment.unifiedIndexes [index]] : DiffAlignment.EMPTY;
        Object [] rightMarkers = alignment.rightMarkers != null ? alignment.rightMarkers [alignment.unifiedIndexes [index]] : DiffAlignment.EMPTY;
        Object [] markers;
        if (leftMarkers != null && leftMarkers.length != 0) {
            if (rightMarkers != null && rightMarkers.length != 0) {
                markers = Stream.concat(Arrays.stream(leftMarkers), Arrays.stream(rightMarkers)).toArray(n -> new Object[n]);
            } else {
                markers = leftMarkers;
            }
        } else {
            markers = rightMarkers;
        }
        return markers != null ? markers : DiffAlignment.EMPTY;
    }
}
