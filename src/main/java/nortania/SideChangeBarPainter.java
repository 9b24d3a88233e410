package nortania;

import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;

/**
 * Paints into a change bar of the unified view the left lines (removed colour) or the right lines (added colour)
 * of each change.
 */
final class SideChangeBarPainter implements ChangeBarPainter {
    @NotNull
    private final ColorPalette palette;
    private final boolean left;

    SideChangeBarPainter(@NotNull ColorPalette palette, boolean left) {
        this.palette = palette;
        this.left = left;
    }

    @Override
    public int startLine(@NotNull Object change) {
        return ((ConflictRange) change).getStart(left);
    }

    @Override
    public int endLine(@NotNull Object change) {
        return ((ConflictRange) change).getEnd(left);
    }

    @Override
    public void paint(@NotNull GC gc, @NotNull Object change, int top, int bottom, int width) {
        gc.setBackground(left ? palette.getRemovedBackground(true) : palette.getAddedBackground(true));
        gc.fillRectangle(0, top, width, bottom - top);
        gc.setForeground(palette.getBorderColor(false));
        gc.drawRectangle(0, top, width - 1, bottom - top - 1);
    }
}
