/*
 * SWT canvas that paints tab-expanded lines with highlighted ranges. It scrolls horizontally by
 * columns through its own scroll model and hands vertical scrolling to a pluggable SyncEngine
 * renderer. The renderer receives the vertical scroll state, this viewer and a callback. Key,
 * wheel and vertical-bar events turn into calls on the renderer, and its callback syncs the
 * vertical bar and redraws. Font changes recompute line height and character width, which set the
 * viewport passed to the renderer and drive hit testing and horizontal offsets.
 */
package nortania;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ScrollBar;
import org.jetbrains.annotations.Nullable;

import com.miratra.app.gui.theme.ColorSource;
import com.miratra.app.gui.theme.ThemeAware;

public class TextViewer extends Canvas implements ThemeAware {
	/**
	 * Shared by all viewers; decides whether plain Home and End go to the renderer or scroll
	 * horizontally.
	 */
	private static final AbstractBooleanOption homeEndScrollOption = new HomeEndScrollOption();

	private final TextStyle selectionStyle;
	private final ScrollBar verticalBar;
	private final ScrollBar horizontalBar;
	/**
	 * The vertical state is handed to the renderer in start. The horizontal state is kept here and
	 * counted in columns.
	 */
	private final ScrollState verticalScroll;
	private final ScrollState horizontalScroll;
	private int tabWidth = 4;
	/**
	 * Null until setRenderer; keys, the wheel and viewport sizing do nothing while it is null.
	 */
	@Nullable private SyncEngine renderer;
	private int lineHeight;
	private double charWidth;
	/**
	 * Holds HighlightedLine objects built by setLines; starts empty so painting and hit tests work
	 * before any lines arrive.
	 */
	private List lines = Collections.emptyList();
	/**
	 * Whole columns that fit the client width, at least 1, set by updateViewport and passed to
	 * horizontalScroll.setLength.
	 */
	private int visibleColumns;

	//#######################
	//## Lifecycle
	//#######################

	public TextViewer(final Composite parent) {
		super(parent, SWT.DOUBLE_BUFFERED | SWT.V_SCROLL | SWT.H_SCROLL);
		setCursor(parent.getDisplay().getSystemCursor(19));
		verticalBar = getVerticalBar();
		horizontalBar = getHorizontalBar();
		verticalScroll = new ScrollModel();
		horizontalScroll = new ScrollModel();
		// The listener keeps the horizontal bar in step with each model change; the direct call
		// initialises it once.
		horizontalScroll.addChangeListener(this::updateHorizontalBar);
		updateHorizontalBar();

		selectionStyle = new TextStyle();
		selectionStyle.foreground = parent.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT);
		selectionStyle.background = parent.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION);

		addListener(SWT.Paint, new PaintHandler(this));
		// A resize changes how many rows and columns fit, so the renderer is resized too.
		addListener(SWT.Resize, event -> updateViewport());
		addListener(SWT.KeyDown, event -> handleKey(event));
		addListener(SWT.MouseWheel, event -> handleMouseWheel(event));
		verticalBar.addListener(SWT.Selection, event -> handleScroll(event));
		// Moving the horizontal bar copies its selection into the model and repaints.
		horizontalBar.addListener(SWT.Selection, event -> {
			horizontalScroll.setPosition(horizontalBar.getSelection());
			redraw();
		});
	}

	/**
	 * Prefers the size of 100 columns and 30 lines of its font, so that a window around it opens at a usable size.
	 */
	@Override
	public Point computeSize(final int wHint, final int hHint, final boolean changed) {
		final Rectangle trim = computeTrim(0, 0, (int)Math.ceil(charWidth * 100), lineHeight * 30);
		return new Point(wHint != SWT.DEFAULT ? wHint : trim.width, hHint != SWT.DEFAULT ? hHint : trim.height);
	}

	public boolean isAutoScalable() {
		return false;
	}

	@Override
	public void setFont(final Font font) {
		super.setFont(font);
		// The GC is disposed in finally, since it holds a native resource.
		final GC gc = new GC(this);
		try {
			final FontMetrics metrics = gc.getFontMetrics();
			lineHeight = metrics.getHeight();
			charWidth = metrics.getAverageCharacterWidth();

			// Measures 10000 spaces and divides, giving a fractional width per character (an
			// extent of 72000 pixels gives 7.2). These values replace the metrics read just above.
			final int len = 10000;
			final StringBuilder builder = new StringBuilder(len);
			for (int i = len; i-- > 0; ) {
				builder.append(' ');
			}
			final Point size = gc.stringExtent(builder.toString());
			lineHeight = size.y;
			charWidth = size.x / (double)len;
		} finally {
			gc.dispose();
		}
		// Rows and columns that fit depend on both values, so the viewport is recomputed.
		updateViewport();
	}

	@Override
	public void applyTheme(final ColorSource theme) {
		// Each selection colour is passed to Defaults.orDefault with the current colour as the
		// fallback. The foreground chains text.foreground, then shell.foreground, then the shell's
		// own foreground.
		selectionStyle.background = (Color)Defaults.orDefault(theme.getColor("text.selection.background"), selectionStyle.background);
		selectionStyle.foreground = (Color)Defaults.orDefault(theme.getColor("text.selection.foreground"), selectionStyle.foreground);
		setBackground(theme.getColor("text.background"));
		setForeground((Color)Defaults.orDefault(theme.getColor("text.foreground"), (Color)Defaults.orDefault(theme.getColor("shell.foreground"), getShell().getForeground())));
	}

	@Nullable
	public SyncEngine getRenderer() {
		return renderer;
	}

	public void setRenderer(final SyncEngine renderer) {
		// The old renderer's position seeds the new one so switching keeps the place, and the old
		// one is stopped before the new one starts.
		long line = 0;
		if (this.renderer != null) {
			line = this.renderer.getPosition();
			this.renderer.stop();
		}
		this.renderer = renderer;
		this.renderer.start(verticalScroll, this, line, () -> {
			// Skipped during a drag of the vertical bar, so the thumb is not moved under the
			// pointer.
			if (!scrolling) {
				updateVerticalBar();
			}
			redraw();
		});
		// Gives the new renderer the current size at once.
		updateViewport();
	}

	public void setTabWidth(final int width) {
		Assertions.assertTrue(width > 1);
		if (width == tabWidth) return;
		tabWidth = width;

		// The widest expanded line, at least 1, becomes the horizontal length; lines of 12 and 30
		// columns give 30.
		int max = 1;
		for (final Iterator it = lines.iterator(); it.hasNext(); ) {
			final HighlightedLine line = (HighlightedLine)it.next();
			line.setTabSize(width);
			max = Math.max(max, line.getExpandedLength());
		}
		horizontalScroll.setLength(visibleColumns, max);
		redraw();
	}

	public void setLines(final List lines) {
		// Each spec becomes a HighlightedLine expanded with the current tab width, which
		// setTabWidth later updates in place.
		this.lines = new ArrayList(lines.size());
		int max = 1;
		for (final Iterator it = lines.iterator(); it.hasNext(); ) {
			final LineSpec spec = (LineSpec)it.next();
			final HighlightedLine line = new HighlightedLine(spec.text, tabWidth, spec.highlights);
			this.lines.add(line);
			max = Math.max(max, line.getExpandedLength());
		}
		horizontalScroll.setLength(visibleColumns, max);
		redraw();
	}

	public Pair hitTest(final int x, final int y) {
		final Rectangle area = getClientArea();
		// Points above the area map to the start; points below it or past the last line map to
		// column 0 of row lines.size(), each with empty text.
		if (y < area.y) return new Pair(new Point(0, 0), "");
		if (y >= area.y + area.height) return new Pair(new Point(0, lines.size()), "");
		// Adding the scroll offset measures x from the start of the expanded text rather than from
		// the view edge.
		final int targetX = x + getHorizontalOffset();
		final int rawLine = y / lineHeight;
		if (rawLine >= lines.size()) return new Pair(new Point(0, lines.size()), "");
		final TabbedLine line = (TabbedLine)lines.get(rawLine);

		final GC gc = new GC(this);
		try {
			final String text = line.getExpanded();

			/*
			 * Use binary search to find the next character.
			 */
			int c0 = 0;
			// Halves the range [c0, c1]. c0 moves up when the prefix of length c is narrower than
			// targetX, or exactly as wide, which also stops the loop; c1 moves down otherwise.
			// Prefix widths 0,7,14,21,28 with targetX 17 end with c0 = 2.
			int c1 = text.length();
			while (c1 - c0 > 1) {
				final int c = (c1 + c0) / 2;
				final int x1 = measureText(text.substring(0, c), gc);
				if (x1 < targetX) {
					c0 = c;
				} else if (x1 <= targetX) {
					c0 = c;
					break;
				} else {
					c1 = c;
				}
			}

			/*
			 * Check if we should move the cursor behind the character.
			 */
			final int index = line.indexOf(c0);
			final int x3 = measureText(text.substring(0, line.columnOf(index)), gc);
			final int x4 = measureText(text.substring(0, line.columnOf(index + 1)), gc);
			final int lx = x3;
			final int rx = x4;

			final int c;
			// Picks the nearer edge: a character spanning 70 to 77 with targetX 75 gives 5 > 2, so
			// the position after it. Equal edges keep index.
			if (lx != rx && targetX - lx > rx - targetX) {
				c = index + 1;
			} else {
				c = index;
			}
			// x of the point is a text index, y the row.
			return new Pair(new Point(c, rawLine), line.getText());
		} finally {
			gc.dispose();
		}
	}

	public void scrollToColumn(final int column) {
		final Rectangle area = getClientArea();
		// Scrolls one step when column lies within a sixth of the width from an edge: width 600
		// and x 0 give w = 100, so 50 scrolls left, 520 right, and 300 not at all.
		final int w = area.width / 6;
		if (column < area.x + w) {
			if (horizontalScroll.scrollBy(-1)) redraw();
		} else if (column > area.x + area.width - w) {
			if (horizontalScroll.scrollBy(1)) redraw();
		}
	}

	/**
	 * Scrolls horizontally so that the given range becomes visible.
	 *
	 * @param c0 start of the range
	 * @param c1 end of the range
	 */
	public void selectRange(final int c0, final int c1) {
		// A negative start or an end before the start leaves the scroll position unchanged.
		if (c0 < 0 || c1 < c0) return;

		final int pos = horizontalScroll.getPosition();
		final int page = horizontalScroll.getPageSize();
		// Keeps a margin of a twentieth of the page. With pos 0, page 80 (edge 4) and range
		// 90..95, len is 5, 99 exceeds 80, and the position becomes 19.
		final int edge = page / 20;
		final int len = Math.min(c1 - c0, page);
		if (c0 < pos) {
			horizontalScroll.setPosition(c0 - edge);
		} else if (c0 + len + edge > pos + page) {
			horizontalScroll.setPosition(c0 + len - page + edge);
		}
	}

	private int measureText(final String text, final GC gc) {
		final Point extent = gc.stringExtent(text);
		return extent.x;
	}

	private void updateViewport() {
		if (renderer == null) return;
		final Rectangle area = getClientArea();
		// Sizing is skipped while the client area has no height.
		if (area.height == 0) return;

		// Fractional rows and columns: 800 by 410 pixels with charWidth 7.5 and lineHeight 20 give
		// about 106.7 columns (106 visible) and 20.5 lines.
		final double height = area.height / (double)lineHeight;
		final double width = area.width / charWidth;
		visibleColumns = Math.max(1, (int)Math.floor(width));
		renderer.moveTo(width, height);
	}

	void paintLines(final GC gc) {
		final Rectangle area = getClientArea();
		// ox shifts drawing left by the horizontal offset in pixels.
		final int ox = area.x - getHorizontalOffset();
		int y = area.y;
		final Color defaultBg = gc.getBackground();
		final Color defaultFg = gc.getForeground();
		for (final Iterator it = lines.iterator(); it.hasNext(); ) {
			int x = ox;
			int index = 0;
			final HighlightedLine line = (HighlightedLine)it.next();
			final String text = line.getExpanded();
			final List ranges = line.getHighlights();

			if (ranges.size() > 0) {
				for (final Iterator rangeIt = ranges.iterator(); rangeIt.hasNext(); ) {
					final TextRange2 range = ((TextRange2)rangeIt.next());
					// The gap before a range is drawn in default colours only when the range
					// starts after the current index; the range itself then uses the selection
					// colours.
					if (range.start > index) {
						gc.setBackground(defaultBg);
						gc.setForeground(defaultFg);
						// x advances by each piece's measured width, so the next piece starts
						// where the last ended.
						x += drawText(text.substring(index, range.start), x, y, gc);
					}

					gc.setBackground(selectionStyle.background);
					gc.setForeground(selectionStyle.foreground);
					x += drawText(text.substring(range.start, range.end), x, y, gc);

					index = range.end;
				}

				// Restores the defaults so the unhighlighted tail and later lines use them.
				gc.setBackground(defaultBg);
				gc.setForeground(defaultFg);
			}

			// Text after the last range, or the whole line when it has no ranges.
			if (index < text.length()) {
				drawText(text.substring(index), x, y, gc);
			}

			y += lineHeight;
		}
	}

	private int drawText(final String text, final int x, final int y, final GC gc) {
		gc.drawString(text, x, y);
		return gc.stringExtent(text).x;
	}

	//#######################
	//## User input
	//#######################

	private int getHorizontalOffset() {
		// Converts the column position to pixels: column 10 at charWidth 7.5 gives 75.
		return (int)(horizontalScroll.getPosition() * charWidth);
	}

	private void handleKey(final Event event) {
		// An event another listener already handled is left alone.
		if (!event.doit) return;
		if (renderer == null) return;

		switch (event.keyCode) {
			/* Scroll vertically */
			case SWT.ARROW_UP:
				// Only unmodified keys are taken; clearing doit marks the key as handled.
				if (event.stateMask == 0) {
					renderer.setWidth(-1);
					event.doit = false;
				}
				break;
			case SWT.ARROW_DOWN:
				if (event.stateMask == 0) {
					renderer.setWidth(1);
					event.doit = false;
				}
				break;

			/* Scroll horizontally */
			case SWT.ARROW_LEFT:
				if (event.stateMask == 0) {
					if (horizontalScroll.scrollBy(-1)) redraw();
					event.doit = false;
				}
				break;
			case SWT.ARROW_RIGHT:
				if (event.stateMask == 0) {
					if (horizontalScroll.scrollBy(1)) redraw();
					event.doit = false;
				}
				break;
			case SWT.PAGE_UP:
				if (event.stateMask == 0) {
					renderer.setHeight(-1);
					event.doit = false;
				}
				break;
			case SWT.PAGE_DOWN:
				if (event.stateMask == 0) {
					renderer.setHeight(1);
					event.doit = false;
				}
				break;
			case SWT.HOME:
				if (event.stateMask == 0) {
					// With the option true, its declared default, plain Home goes to
					// renderer.pause(); Ctrl/Cmd+Home does so regardless of the option.
					if (homeEndScrollOption.getValue()) {
						renderer.pause();
					} else {
						horizontalScroll.scrollToStart();
						redraw();
					}
					event.doit = false;
				} else if (event.stateMask == SWT.MOD1) {
					renderer.pause();
					event.doit = false;
				}
				break;
			case SWT.END:
				if (event.stateMask == 0) {
					// Mirrors Home: with the option true, plain End goes to renderer.resume().
					if (homeEndScrollOption.getValue()) {
						renderer.resume();
					} else {
						horizontalScroll.scrollToEnd();
						redraw();
					}
					event.doit = false;
				} else if (event.stateMask == SWT.MOD1) {
					renderer.resume();
					event.doit = false;
				}
				break;
		}
	}

	private void handleScroll(final Event event) {
		switch (event.detail) {
			case SWT.DRAG:
				// While set, the setRenderer callback skips updateVerticalBar; finally clears it
				// even if setSize throws.
				scrolling = true;
				try {
					// Passes the bar selection and the largest reachable selection, maximum minus
					// thumb.
					renderer.setSize(verticalBar.getSelection(), verticalBar.getMaximum() - verticalBar.getThumb());
				} finally {
					scrolling = false;
				}
				break;
			case SWT.ARROW_UP:
				renderer.setWidth(-1);
				break;
			case SWT.ARROW_DOWN:
				renderer.setWidth(1);
				break;
			case SWT.PAGE_UP:
				renderer.setHeight(-1);
				break;
			case SWT.PAGE_DOWN:
				renderer.setHeight(1);
				break;
			// Handled like a drag, but without setting scrolling, so the bar is updated again.
			case SWT.NONE:
				renderer.setSize(verticalBar.getSelection(), verticalBar.getMaximum() - verticalBar.getThumb());
				break;
		}
	}

	private void handleMouseWheel(final Event event) {
		if (renderer == null) return;

		// The wheel count is negated before it is passed to setWidth.
		renderer.setWidth(-event.count);
		event.doit = false;
	}

	private void updateVerticalBar() {
		// The page is kept at least 1, since the bar's thumb and page increment use it.
		final int page = Math.max(1, verticalScroll.getPageSize());
		updateScrollBar(verticalScroll.getPosition(), verticalScroll.getTotal(), page, verticalBar);
	}

	private void updateHorizontalBar() {
		final int page = Math.max(1, horizontalScroll.getPageSize());
		updateScrollBar(horizontalScroll.getPosition(), horizontalScroll.getTotal(), page, horizontalBar);
	}

	private static void updateScrollBar(final int scroll, final int maximum, final int page, final ScrollBar bar) {
		// setValues runs only when selection, thumb or maximum differ; it uses minimum 0,
		// increment 1, and a page increment equal to the thumb.
		if (bar.getSelection() != scroll || bar.getThumb() != page || bar.getMaximum() != maximum) {
			bar.setValues(scroll, 0, maximum, page, 1, page);
		}
	}

	/**
	 * True only while a drag selection is forwarded to the renderer.
	 */
	private boolean scrolling;
}
