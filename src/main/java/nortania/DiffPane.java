/*
 * One side of the two-pane diff view: a StyledText from TextViewBase together with a line-number
 * ruler, an overview ruler, a line styler and a range painter. setDiff loads a DiffContent,
 * colours each line's background by its change kind and feeds the rulers, and clear resets all of
 * them. Each paint event restyles lines, reports the top pixel to the scroll host as left or
 * right, and passes the visible line span to the painter and the overview. linkScroll has to run
 * before any horizontal scroll change, since setHorizontalScroll syncs through the linker it
 * creates.
 */
package nortania;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.Nullable;

final class DiffPane extends TextViewBase {
    /**
     * Selects which side of each Range this pane shows, through getStart, getEnd and getLength.
     */
    final boolean isLeft;
    private final LineNumberRuler marginPainter;
    private final OverviewRuler overview;
    private final OverviewColors colorProvider;
    private final LinePainter scrollSync;
    @Nullable
    DiffContent diffModel2;
    @Nullable
    private LineColorFunction lineColors;
    private ScrollLinker scrollLinker;

    public DiffPane(boolean isLeft, ColorPalette palette, ViewHandler groups, ScrollHost scrollHost, DiffController errors, Composite composite, LineAttacher lineUtils) {
        super(composite, palette, groups);
        this.isLeft = isLeft;
        // With the vertical bar hidden, the vertical position is instead reported to scrollHost
        // from the paint listener.
        this.textView.getVerticalBar().setVisible(false);
        LineColorProvider lineColorProvider = new LineColorProvider(this);
        LineStyler styler = new LineStyler(this.textView, lineColorProvider, palette);
        this.marginPainter = new LineNumberRuler(lineColorProvider, this.textView, palette);
        this.overview = new OverviewRuler(composite);
        this.colorProvider = new PaneColors(this, isLeft, palette);
        this.scrollSync = new MetaRangeAdapter(this, this.textView, palette, lineUtils, null, errors);
        // Event type 9 is SWT.Paint: every repaint restyles and redraws the ruler, reports
        // topPixel, then hands the first and last visible lines to the range painter and the
        // overview.
        this.textView.addListener(9, (event) -> {
            styler.paint(event, this.getTopOffset());
            this.marginPainter.paintRuler(event);
            int topPixel = this.textView.getTopPixel();
            if (isLeft) {
                scrollHost.leftScrolled(topPixel);
            } else {
                scrollHost.rightScrolled(topPixel);
            }

            // getLineIndex takes a y in client coordinates, so 0 and height - 1 give the first and
            // last visible lines.
            int lineIndex = this.textView.getLineIndex(0);
            Rectangle clientArea = this.textView.getClientArea();
            int lastLineIndex = this.textView.getLineIndex(clientArea.height - 1);
            this.scrollSync.paint(lineIndex, lastLineIndex, clientArea, event);
            this.overview.setVisibleLines(lineIndex, lastLineIndex);
        });
        this.textView.addLineStyleListener((event) -> styler.styleLine(event, this.lineColors));
    }

    /**
     * Outside a change only meta lines get a colour, from MetaBlock or MetaNote data, and any
     * other data throws. Inside a change, added and removed lines get their own colours and other
     * kinds the selection background, flagged by whether the line has inline items.
     */
    @Override
    @Nullable
    protected Color lineBackground(int line) {
        if (this.diffModel2 == null) {
            return null;
        }

        Range range = this.diffModel2.findRange(line, Placement.at);
        Color color = null;
        if (range == null) {
            if (this.diffModel2.getChange(line) == SegmentKind.meta) {
                Object data = this.diffModel2.getItemData(line);
                if (data instanceof MetaBlock) {
                    color = diffModel.getMetaInfoBackground();
                } else {
                    if (!(data instanceof MetaNote)) {
                        throw new IllegalValueException();
                    }

                    color = diffModel.getMetaNoteBackground();
                }
            }
        } else {
            ChangeKind kind = range.getKind();
            if (kind == ChangeKind.added) {
                color = diffModel.getAddedBackground(false);
            } else if (kind == ChangeKind.removed) {
                color = diffModel.getRemovedBackground(false);
            } else {
                color = diffModel.getSelectionBackground(this.diffModel2.getItemList(line) != null);
            }
        }

        return color;
    }

    @Override
    protected void setHighlightedLine(int line) {
        this.marginPainter.setHighlightedLine(line);
    }

    @Override
    protected void setHorizontalScroll(int line) {
        super.setHorizontalScroll(line);
        this.scrollLinker.sync();
    }

    /**
     * Returns -1 with no model loaded, otherwise the end of the range the model reports for the
     * line.
     */
    @Override
    protected int handleCaretMoved(int line) {
        if (this.diffModel2 == null) {
            return -1;
        } else {
            return this.diffModel2.getRangeEnd(line);
        }
    }

    @Override
    protected boolean isLineChanged(int line) {
        return this.diffModel2 != null && this.diffModel2.getItem(line) == SegmentKind.text;
    }

    public Control updateCaretVisibility() {
        return this.textView;
    }

    Control refreshLineState() {
        return this.overview;
    }

    public void setOverviewData(OverviewHandler handler) {
        this.overview.setHandler(handler);
    }

    public void setFont(@Nullable Font font) {
        this.textView.setFont(font);
        this.updateMargins();
    }

    /**
     * Resets the model, painter, ruler, colours and text together, then recomputes the margin for
     * the now empty text; the overview gets zero lines.
     */
    public void clear() {
        this.diffModel2 = null;
        this.scrollSync.setContent(null);
        this.marginPainter.setLineNumbers((DiffContent) null);
        this.lineColors = null;
        this.textView.setText("");
        this.updateMargins();
        this.overview.setRanges(0, null, null);
    }

    /**
     * lineColors gives text lines their computed colours and fills every one of the count entries
     * with the meta foreground for other lines. paintBackgrounds runs after setText, because it
     * sets a background on each line of the new text.
     */
    public void setDiff(DiffContent diffModel, List ranges) {
        this.diffModel2 = diffModel;
        this.scrollSync.setContent(diffModel);
        this.marginPainter.setLineNumbers(diffModel);
        this.lineColors = (line, count, item) -> {
            if (diffModel.getChange(line) == SegmentKind.text) {
                return this.computeColors(line, count, item, diffModel);
            } else {
                Color[] colors = new Color[count];
                Arrays.fill(colors, super.diffModel.getMetaForeground());
                return colors;
            }
        };
        this.textView.setText(diffModel.getTitle());
        this.paintBackgrounds();
        this.updateMargins();
        this.overview.setRanges(diffModel.getCount(), ranges, this.colorProvider);
    }

    /**
     * Pixel span of the range on this side in content coordinates, adding topPixel to
     * widget-relative positions. An empty side becomes the pair top - 1 and top: start = end = 4,
     * line pixel 60 and topPixel 100 give 159 and 160. The bottom edge shows only if this side has
     * lines, the top only if the other side has none.
     */
    public RangeHighlight computeRegion(Range range, boolean wantTop, boolean wantBottom) {
        int topPixel = this.textView.getTopPixel();
        int start = range.getStart(this.isLeft);
        int end = range.getEnd(this.isLeft);
        int top = this.textView.getLinePixel(start) + topPixel;
        int bottom;
        if (end > start) {
            bottom = this.textView.getLinePixel(end) + topPixel - 1;
        } else {
            bottom = top;
            top--;
        }

        boolean showBottom = wantBottom && end > start;
        boolean showTop = wantTop && range.getLength(!this.isLeft) == 0;
        return new RangeHighlight(showBottom, showTop, top, bottom, range);
    }

    /**
     * Creates the linker that setHorizontalScroll syncs through; event 13 is SWT.Selection, so
     * moving the horizontal bar also syncs the other pane.
     */
    public void linkScroll(DiffPane other, Runnable runnable) {
        this.runInListener(runnable);
        this.scrollLinker = new ScrollLinker(this.textView, Collections.singletonList(other.textView));
        this.textView.getHorizontalBar().addListener(13, (event) -> this.scrollLinker.sync());
    }

    /**
     * Scrolls the pane to the top pixel.
     *
     * @return whether the top pixel changed
     */
    boolean setTopPixel(int topPixel) {
        // Compares the widget's actual top pixel rather than the argument, so a request that
        // leaves the position where it was reports false.
        int before = this.textView.getTopPixel();
        this.textView.setTopPixel(topPixel);
        return this.textView.getTopPixel() != before;
    }

    boolean isLeftSide() {
        return this.isLeft;
    }

    /**
     * Colours every line from 0 to the model's count, passing null where lineBackground finds no
     * colour.
     */
    private void paintBackgrounds() {
        if (this.diffModel2 != null) {
            for (int i = 0; i < this.diffModel2.getCount(); i++) {
                Color color = this.lineBackground(i);
                this.textView.setLineBackground(i, 1, color);
            }
        }
    }

    /**
     * The left margin equals the ruler width, so the text starts after the line numbers; it is
     * recomputed on each font or content change.
     */
    private void updateMargins() {
        int width = this.marginPainter.computeWidth();
        this.textView.setMargins(width, 0, 0, 0);
    }
}
