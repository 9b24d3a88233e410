package nortania;

import org.eclipse.swt.widgets.Listener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Link;
import org.jetbrains.annotations.NotNull;

/**
 * Display metrics (scale, character width), the selection colour keys, and small display services.
 */
public final class CompositeMetrics {
    /** The DPI at which the scale is 1. */
    private static final int BASE_DPI = 96;

    private CompositeMetrics() {
    }

    /**
     * Whether the font can show the text of the control: it has a height and, as a text view needs, the same width
     * for narrow and wide characters (a fixed-width font).
     */
    public static boolean isUsable(@NotNull Font font, @NotNull Control control) {
        GC gc = new GC(control);
        try {
            gc.setFont(font);
            return gc.getFontMetrics().getHeight() > 0 && gc.stringExtent("i").x == gc.stringExtent("W").x;
        } finally {
            gc.dispose();
        }
    }

    /**
     * Returns the whole-number factor by which pixel sizes are multiplied on the control's display: 1 at 96 DPI,
     * 2 at 192 DPI, and so on; never less than 1.
     */
    public static int getScale(@NotNull Control control) {
        return getScale(control.getDisplay());
    }

    /**
     * Returns the factor by which the display's resolution exceeds the base 96 dpi, at least 1; may be called from
     * any thread.
     */
    public static int getScale(@NotNull Display display) {
        final int[] dpiHolder = new int[1];
        display.syncExec(() -> dpiHolder[0] = display.getDPI().x);
        int dpi = dpiHolder[0];
        return Math.max(1, Math.round((float) dpi / BASE_DPI));
    }

    /**
     * Returns the average character width of the control's font, in pixels.
     */
    public static int getCharWidth(@NotNull Control control) {
        GC gc = new GC(control);
        try {
            return (int) Math.round(gc.getFontMetrics().getAverageCharacterWidth());
        } finally {
            gc.dispose();
        }
    }

    /**
     * Returns the colour key of the text selection background, in a focused control or not.
     */
    @NotNull
    public static String backgroundKey(boolean focus) {
        return focus ? "selection.focused.background" : "selection.unfocused.background";
    }

    /**
     * Returns the colour key of the text selection foreground, in a focused control or not.
     */
    @NotNull
    public static String foregroundKey(boolean focus) {
        return focus ? "selection.focused.foreground" : "selection.unfocused.foreground";
    }

    /**
     * Returns the default selection background: the system's list selection colour in a focused control, half-way
     * between it and the list background in an unfocused one.
     */
    @NotNull
    public static ColorUtil defaultColor(@NotNull Display display, boolean focus) {
        return ColorUtil.blend(display.getSystemColor(SWT.COLOR_LIST_SELECTION), display.getSystemColor(SWT.COLOR_LIST_BACKGROUND), focus ? 0 : 0.5);
    }

    /**
     * Lets the link take its parent's background, like the labels beside it.
     */
    public static void configure(@NotNull Link link) {
        link.setBackground(link.getParent().getBackground());
    }

    /**
     * Puts the text on the system clipboard.
     */
    public static void copyToClipboard(@NotNull String text, @NotNull Display display) {
        if (text.isEmpty()) {
            return; // nothing selected: SWT takes no empty text
        }
        Clipboard clipboard = new Clipboard(display);
        try {
            clipboard.setContents(new Object[]{text}, new Transfer[]{TextTransfer.getInstance()});
        } finally {
            clipboard.dispose();
        }
    }

    /**
     * Calls the listener for each turn of the mouse wheel over the control (SWT.MouseVerticalWheel; event.count is
     * positive for turns away from the user).
     */
    public static void addWheelListener(@NotNull Control control, @NotNull Listener listener) {
        control.addListener(SWT.MouseVerticalWheel, listener);
    }

    /**
     * Draws the text right-aligned: it ends at x.
     */
    public static void drawText(@NotNull String text, int x, int y, @NotNull GC gc) {
        gc.drawString(text, x - gc.textExtent(text).x, y, true);
    }
}
