/*
 * Shows only the left rows of a DiffAlignment, the shared and left-only ones. Each method maps a
 * view position through leftIndexes to a row and reads that row's left text, number or markers.
 * The right count is 0 and right line numbers are -1.
 */
package nortania;

import org.jetbrains.annotations.NotNull;

class LeftLineView implements LineView {
    final DiffAlignment alignment;

    LeftLineView(DiffAlignment alignment) {
        this.alignment = alignment;
    }

    @Override
    public int getLineCount() {
        return alignment.leftIndexes.length;
    }

    @Override
    public int getLeftCount() {
        return alignment.leftIndexes.length;
    }

    @Override
    public int getRightCount() {
        return 0;
    }

    @Override
    public int getLeftLineNumber(int index) {
        // leftLineNumbers is row-indexed, so the view position is mapped first.
        return alignment.leftLineNumbers [alignment.leftIndexes [index]];
    }

    @Override
    public int getRightLineNumber(int index) {
        return -1;
    }

    @Override
    public int getLineIndex(int index) {
        return alignment.leftIndexes [index];
    }

    @Override
    public String getText(int index) {
        return alignment.leftTexts [alignment.leftIndexes [index]];
    }

    @Override
    public @NotNull Object [] getMarkers(int index) {
        // A missing marker table or a row with no entry both yield the shared EMPTY array.
        Object [] markers = alignment.leftMarkers != null ? alignment.leftMarkers [alignment.leftIndexes [index]] : null;
        return markers != null ? markers : DiffAlignment.EMPTY;
    }
}
