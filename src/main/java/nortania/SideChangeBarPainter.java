package nortania;

import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;

/**
 * Paints into a change bar of the merge file's view the lines of the changes of the left side (removed colour, the
 * left bar) or of the right side (added colour, the right bar); a change of both sides in the colour of changed lines.
 */
final class SideChangeBarPainter implements ChangeBarPainter {
    @NotNull
    private final ColorPalette palette;
    private final boolean left;

    SideChangeBarPainter(@NotNull ColorPalette palette, boolean left) {
        this.palette = palette;
        this.left = left;
    }

    /** The change's first line, unless it is of the other side only (removed: the left's, added: the right's). */
    @Override
    public int startLine(@NotNull Object change) {
        final ConflictRange range = (ConflictRange) change;
        return range.getKind() == (left ? ChangeKind.added : ChangeKind.removed) ? -1 : range.getFirstLine();
    }

    @Override
    public int endLine(@NotNull Object change) {
        return ((ConflictRange) change).getLastLine();
    }

    @Override
    public void paint(@NotNull GC gc, @NotNull Object change, int top, int bottom, int width) {
        gc.setBackground(((ConflictRange) change).getKind() == ChangeKind.modified ? palette.getSelectionBackground(true)
                         : left ? palette.getRemovedBackground(true) : palette.getAddedBackground(true));
        gc.fillRectangle(0, top, width, bottom - top);
        gc.setForeground(palette.getBorderColor(false));
        gc.drawRectangle(0, top, width - 1, bottom - top - 1);
    }
}
