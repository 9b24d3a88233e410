/*
 * Shows only the right rows of a DiffAlignment, the shared and right-only ones. Each method maps a
 * view position through rightIndexes to a row and reads that row's right text, number or markers.
 * The left count is 0 and left line numbers are -1.
 */
package nortania;

import org.jetbrains.annotations.NotNull;

class RightLineView implements LineView {
    final DiffAlignment alignment;

    RightLineView(DiffAlignment alignment) {
        this.alignment = alignment;
    }

    @Override
    public int getLineCount() {
        return alignment.rightIndexes.length;
    }

    @Override
    public int getLeftCount() {
        return 0;
    }

    @Override
    public int getRightCount() {
        return alignment.rightIndexes.length;
    }

    @Override
    public int getLeftLineNumber(int index) {
        return -1;
    }

    @Override
    public int getRightLineNumber(int index) {
        // rightLineNumbers is row-indexed, so the view position is mapped first.
        return alignment.rightLineNumbers [alignment.rightIndexes [index]];
    }

    @Override
    public int getLineIndex(int index) {
        return alignment.rightIndexes [index];
    }

    @Override
    public String getText(int index) {
        return alignment.rightTexts [alignment.rightIndexes [index]];
    }

    @Override
    public @NotNull Object [] getMarkers(int index) {
        // A missing marker table or a row with no entry both yield the shared EMPTY array.
        Object [] markers = alignment.rightMarkers != null ? alignment.rightMarkers [alignment.rightIndexes [index]] : null;
        return markers != null ? markers : DiffAlignment.EMPTY;
    }
}
