/*
 * Paints one line of text in the foreground colour, vertically centred, and sizes itself to the
 * text's width and the font's height.
 */
package nortania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A label that paints its single line of text itself, for texts that change often (e.g. progress). It asks its parent
 * for a new layout only when its size changes.
 */
public final class TextLabel extends CustomComposite {
    @NotNull
    private String text = "";

    public TextLabel(@NotNull Composite parent) {
        super(parent, SWT.DOUBLE_BUFFERED | SWT.NO_FOCUS);
        addListener(SWT.Paint, event -> {
            GC gc = event.gc;
            gc.setForeground(getForeground());
            // Example: a client height of 30 and a font height of 16 give y = 7; a client area
            // lower than the font clamps y to 0.
            int y = Math.max(0, (getClientArea().height - gc.getFontMetrics().getHeight()) / 2);
            gc.drawText(text, 0, y, true);
        });
    }

    @NotNull
    public String getText() {
        return text;
    }

    public void setText(@Nullable String text) {
        String newText = text == null ? "" : text;
        // An unchanged text does nothing, so frequent updates with equal text cost no redraw.
        if (newText.equals(this.text)) {
            return;
        }
        Point oldSize = computeSize(SWT.DEFAULT, SWT.DEFAULT);
        this.text = newText;
        // The sizes before and after are compared so a parent layout is requested only when the
        // extent changed; otherwise a redraw is enough.
        if (!computeSize(SWT.DEFAULT, SWT.DEFAULT).equals(oldSize)) {
            requestLayout();
        }
        redraw();
    }

    @Override
    public Point computeSize(int wHint, int hHint, boolean changed) {
        GC gc = new GC(this);
        try {
            Point extent = gc.textExtent(text);
            // The height is the font's line height rather than the extent's, so the label keeps
            // the same height for any text, empty included.
            extent.y = gc.getFontMetrics().getHeight();
            if (wHint != SWT.DEFAULT) extent.x = wHint;
            if (hHint != SWT.DEFAULT) extent.y = hHint;
            return extent;
        } finally {
            gc.dispose();
        }
    }
}
