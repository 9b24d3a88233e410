/*
 * Adapts an SWT StyledText to the TextView contract, turning out-of-range arguments into -1 or
 * ignored calls instead of IllegalArgumentException. Selection and caret changes scroll the text
 * through revealRange, which centres the range with a fifth of the client area as margin.
 * Subclasses can replace setTopPixel and hook onScrolled.
 */
package nortania;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public class StyledTextView implements TextView {
    protected final StyledText text;

    public StyledTextView(@NotNull StyledText text) {
        this.text = text;
    }

    @Override
    public int getLineCount() {
        return text.getLineCount();
    }

    @Override
    public String getLine(int line) {
        return text.getLine(line);
    }

    @Override
    public int getCharCount() {
        return text.getCharCount();
    }

    @Override
    public int getLineAtOffset(int offset) {
        int result;
        try {
            // StyledText throws IllegalArgumentException for an offset outside the text; that
            // becomes -1.
            result = text.getLineAtOffset(offset);
        } catch (IllegalArgumentException e) {
            result = -1;
        }

        return result;
    }

    @Override
    public int getOffsetAtLine(int line) {
        int result;
        // The row one past the last maps to the end of the text, so callers can use a half-open
        // range that ends after the last line.
        if (line == text.getLineCount()) {
            result = text.getCharCount();
        } else {
            try {
                result = text.getOffsetAtLine(line);
            } catch (IllegalArgumentException e) {
                result = -1;
            }
        }

        return result;
    }

    @Override
    public Point getSelection() {
        return text.getSelection();
    }

    @Override
    public String getSelectedText() {
        return text.getSelectionText();
    }

    @Override
    public void setSelection(int start, int end) {
        try {
            // The length is end minus start; if StyledText rejects the range with
            // IllegalArgumentException, both the selection and the scroll are skipped.
            text.setSelectionRange(start, end - start);
            revealSelection(start, end);
        } catch (IllegalArgumentException e) {
        }

    }

    @Override
    public void runAction() {
        text.invokeAction(17039369);
    }

    @Override
    public void setCaretLine(int line) {
        try {
            // Puts the caret at the start of the line; an invalid line is ignored, with no
            // scrolling.
            int offset = text.getOffsetAtLine(line);
            text.setSelection(offset);
            revealSelection(offset, offset);
        } catch (IllegalArgumentException e) {
        }

    }

    @Override
    public @NotNull Control getControl() {
        StyledText result = text;
        return result;
    }

    /** Прокручивает текст так, чтобы диапазон был виден. Если force не 0, вертикальная прокрутка выполняется только
     * в направлении его знака. */
    public void revealRange(int start, int end, int force) {
        Assertions.assertTrue(start <= end);
        // A start outside the text, or an end past it, leaves the view unchanged.
        if (start >= 0 && start <= text.getCharCount()) {
            if (end > text.getCharCount()) {
                return;
            }

            Point beginPoint = text.getLocationAtOffset(start);
            Point endPoint = text.getLocationAtOffset(end);
            // Adding the line height at end makes endPoint mark the bottom of that line.
            endPoint.y += text.getLineHeight(end);
            Rectangle clientArea = text.getClientArea();
            int left = text.getLeftMargin();
            // The left margin is taken off the client area, so the horizontal math starts at the
            // text.
            clientArea.x += left;
            clientArea.width -= left;
            // A fifth of the visible width and height is added as margin around the range.
            int widthOffset = clientArea.width / 5;
            int heightOffset = clientArea.height / 5;
            beginPoint.x -= widthOffset;
            endPoint.x += widthOffset;
            beginPoint.y -= heightOffset;
            endPoint.y += heightOffset;
            int width = endPoint.x - beginPoint.x;
            int height = endPoint.y - beginPoint.y;
            boolean update = false;
            // Redraw stays off while both scroll steps run and is turned back on in finally, even
            // on the early return.
            text.setRedraw(false);

            try {
                int heightDiff;
                // Locations are relative to the viewport, so heightDiff is the pixel shift. A
                // range taller than the view is aligned at its top; otherwise its midpoint is
                // centred. For example, a client height of 500 and a padded range at y 700 to 800
                // give 750-250=500, a scroll of 500 pixels down.
                if (height >= clientArea.height) {
                    heightDiff = beginPoint.y;
                } else {
                    heightDiff = (beginPoint.y + endPoint.y) / 2 - clientArea.height / 2;
                }

                if (heightDiff != 0) {
                    // With force set, a scroll against its sign returns at once and also skips the
                    // horizontal step; force=1 allows only moves down.
                    if (force != 0 && Integer.signum(heightDiff) != Integer.signum(force)) {
                        return;
                    }

                    int oldTopPixel = text.getTopPixel();
                    setTopPixel(oldTopPixel + heightDiff);
                    // The widget may clamp the new value, so only a real change counts.
                    if (text.getTopPixel() != oldTopPixel) {
                        update = true;
                    }
                }

                int widthDiff;
                // A range wider than the view aligns its left edge; otherwise the padded right
                // edge is placed at the view's right edge, so a negative value scrolls left.
                if (width >= clientArea.width) {
                    widthDiff = beginPoint.x;
                } else {
                    widthDiff = endPoint.x - clientArea.width;
                }

                if (widthDiff != 0) {
                    int oldHorizontalPixel = text.getHorizontalPixel();
                    text.setHorizontalPixel(oldHorizontalPixel + widthDiff);
                    if (text.getHorizontalPixel() != oldHorizontalPixel) {
                        update = true;
                    }
                }

                if (update) {
                    // Runs only after a real scroll, before redraw is restored.
                    onScrolled();
                }
            } finally {
                text.setRedraw(true);
            }

        }
    }

    /**
     * Subclasses override this to change how vertical scrolling is applied.
     */
    protected void setTopPixel(int topPixel) {
        text.setTopPixel(topPixel);
    }

    /**
     * Empty hook, run after revealRange actually scrolls.
     */
    protected void onScrolled() {
    }

    private void revealSelection(int start, int end) {
        // A force of 0 lets the view scroll in whichever direction is needed.
        revealRange(start, end, 0);
    }

}
