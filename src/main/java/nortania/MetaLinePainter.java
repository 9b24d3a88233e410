/*
 * Paints the texts of a pane's meta lines and turns double-clicks on them into controller calls.
 * Subclasses supply the line count and each line's meta object. setContent stores the document
 * shared by painting and the click listener, and, when a decorator is given, tints every meta
 * line's background. Until a non-null document is set, nothing is painted or activated.
 */
package nortania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Paints the text of the meta lines of a pane (lines standing for hidden lines, notes) into their empty lines,
 * and passes double-clicks on them to the {@link DiffController}.
 *
 * @param <T> the document type
 */
abstract class MetaLinePainter<T> implements LinePainter {
    /**
     * Pixels added to the view's left margin, so meta text starts slightly right of ordinary text.
     */
    private static final int INDENT = 4;

    @NotNull
    private final DiffStyledText textView;
    @NotNull
    private final ColorPalette palette;
    @NotNull
    private final LineAttacher attacher;
    @Nullable
    private final LineDecorator decorator;
    @Nullable
    private T content;

    protected MetaLinePainter(@NotNull DiffStyledText textView, @NotNull ColorPalette palette,
                              @NotNull LineAttacher attacher, @Nullable LineDecorator decorator,
                              @Nullable DiffController controller) {
        this.textView = textView;
        this.palette = palette;
        this.attacher = attacher;
        this.decorator = decorator;
        if (controller != null) {
            // The listener is only registered when a controller exists; without one, double-clicks
            // on meta lines do nothing here.
            textView.addListener(SWT.MouseDoubleClick, event -> {
                final T current = content;
                if (current == null || textView.getLineCount() == 0) {
                    return;
                }
                final int line = textView.getLineIndex(event.y);
                // The view's line under the click may lie past the document's lines, so metaAt is
                // only asked for indexes below spanCount.
                final Object meta = line < spanCount(current) ? metaAt(line, current) : null;
                if (meta != null) {
                    controller.metaLineActivated(line, meta);
                }
            });
        }
    }

    /** @return the number of lines of the document */
    protected abstract int spanCount(@NotNull T content);

    /** @return the meta object of the line, or null for a text line */
    @Nullable
    protected abstract Object metaAt(int index, @NotNull T content);

    @SuppressWarnings("unchecked")
    @Override
    public void setContent(@Nullable Object content) {
        this.content = (T) content;
        if (decorator != null) {
            // Clearing first drops the tints of the previous document; a null document leaves the
            // decorator empty.
            decorator.clear();
            if (content != null) {
                final T typed = this.content;
                for (int line = 0; line < spanCount(typed); line++) {
                    if (metaAt(line, typed) != null) {
                        decorator.setBackground(line, palette.getMetaInfoBackground());
                    }
                }
            }
        }
    }

    @Override
    public void paint(int firstLine, int lastLine, @NotNull Rectangle clientArea, @NotNull Event event) {
        final T current = content;
        if (current == null) {
            return;
        }
        final GC gc = event.gc;
        gc.setForeground(palette.getMetaForeground());
        final int count = spanCount(current);
        // Subtracting the horizontal scroll makes meta text scroll with the text: margin 10,
        // scrolled 30 gives x = 10 + 4 - 30 = -16.
        final int x = textView.getLeftMargin() + INDENT - textView.getHorizontalPixel();
        // The requested range is clamped to 0 and to the document's line count before metaAt is
        // called.
        for (int line = Math.max(0, firstLine); line <= lastLine && line < count; line++) {
            final Object meta = metaAt(line, current);
            if (meta != null) {
                gc.drawString(attacher.textOf(meta), x, textView.getLinePixel(line), true);
            }
        }
    }
}
