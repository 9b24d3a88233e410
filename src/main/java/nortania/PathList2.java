/*
 * Caches one styled TextLayout per entry for its label and, in WITH_DETAILS mode, another for its
 * detail text. Each layout is built from the Renderer's output on the first paint that needs it
 * and is reused on later paints. Because the selected flag and the renderer's text are read only
 * when a layout is built, a change in either shows only after clear() disposes the cache. Layouts
 * are keyed by the entry through HashMap, so entries that are equal share one layout.
 */
package nortania;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Draws the entries of a popup list section, each as a line of styled text that its {@link Renderer} writes;
 * the text layouts are kept until {@link #clear()}.
 */
final class PathList2<T> {

    private final Renderer<T> renderer;
    /**
     * Label layouts are keyed by entry; each one keeps the selected state it was first drawn with.
     */
    private final Map<T, TextLayout> labels = new HashMap<>();
    private final Map<T, TextLayout> details = new HashMap<>();
    private ListMode mode = ListMode.PLAIN;

    PathList2(@NotNull Renderer<T> renderer) {
        this.renderer = renderer;
    }

    void setMode(@NotNull ListMode mode) {
        this.mode = mode;
    }

    /**
     * Draw the entry on the paint event's GC, its text at x/y, its detail text right-aligned in the width.
     */
    void showEntry(@NotNull T entry, int x, int y, int width, boolean selected, @NotNull Event event) {
        GC gc = event.gc;
        TextLayout label = labels.get(entry);
        // A layout that was disposed elsewhere is rebuilt rather than drawn.
        if (label == null || label.isDisposed()) {
            CellWriter writer = new CellWriter();
            renderer.renderEntry(entry, selected, writer);
            label = createLayout(writer, gc);
            labels.put(entry, label);
        }
        label.draw(gc, x, y);

        // In PLAIN mode no detail layout is ever created.
        if (mode != ListMode.WITH_DETAILS) {
            return;
        }
        TextLayout detail = details.get(entry);
        if (detail == null || detail.isDisposed()) {
            CellWriter writer = new CellWriter();
            renderer.renderDetail(entry, writer);
            detail = createLayout(writer, gc);
            details.put(entry, detail);
        }
        int detailWidth = detail.getBounds().width;
        int labelWidth = label.getBounds().width;
        // A detail with zero width is not drawn at all.
        if (detailWidth > 0) {
            // For example, with x=0, width=300, a label 100 wide and a detail 80 wide, this gives
            // max(120, 216) = 216, which right-aligns the detail with a 4 px margin. With a label
            // 250 wide it gives max(270, 216) = 270, so the detail keeps a 20 px gap after the
            // label even if it runs past the width.
            detail.draw(gc, Math.max(x + labelWidth + 20, x + width - detailWidth - 4), y);
        }
    }

    /**
     * Dispose the text layouts of the entries drawn so far.
     */
    void clear() {
        for (TextLayout layout : labels.values()) {
            layout.dispose();
        }
        for (TextLayout layout : details.values()) {
            layout.dispose();
        }
        // The maps are emptied after disposing, so the next showEntry rebuilds every layout.
        labels.clear();
        details.clear();
    }

    @NotNull
    private static TextLayout createLayout(@NotNull CellWriter writer, @NotNull GC gc) {
        // The layout takes the device and current font of the GC of its first draw.
        TextLayout layout = new TextLayout(gc.getDevice());
        layout.setFont(gc.getFont());
        layout.setText(writer.getText());
        for (StyleRange range : writer.getStyles()) {
            TextStyle style = new TextStyle(range);
            // A range that carries a MessageKey takes its foreground from ListPopup when that
            // returns a color; otherwise the range's own style stays.
            if (range.data instanceof MessageKey) {
                @Nullable Color color = ListPopup.getColor((MessageKey) range.data);
                if (color != null) {
                    style.foreground = color;
                }
            }
            // TextLayout.setStyle takes an inclusive end, hence the -1; start 4 with length 3
            // styles characters 4 to 6.
            layout.setStyle(style, range.start, range.start + range.length - 1);
        }
        return layout;
    }
}
