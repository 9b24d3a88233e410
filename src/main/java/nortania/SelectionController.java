/*
 * Shows a byte source as text lines, a page of scale lines at a time, caching decoded lines in an
 * EntryIndex keyed by each line's start position. Scrolling, resizing and rendering try the cache
 * first and, on a miss, schedule a background job unless pending is already set. The selection is
 * two FileMarkers, each a line start position plus a character offset, ordered by selectionRange
 * before use. Searching and copying read cached lines first and fall back to scanners that decode
 * straight from the source on the worker.
 */
package nortania;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SelectionController extends AbstractPager {
    static final CharFilter WORD_FILTER = new WordCharFilter();

    final TextEncoding source;
    /**
     * Position of the first content line, found by encoding detection; backward scrolling stops
     * here and pause returns here.
     */
    final int startPos;
    final ByteSource document;
    final ProcessSettings worker;

    private final Listener listener;

    /**
     * Cache of decoded lines; its binary searches need entries added in ascending start order.
     */
    EntryIndex entries = new EntryIndex();

    /**
     * Selection anchors; either may be the later one, so read them through selectionRange.
     */
    @NotNull FileMarker selStart = new FileMarker(0L, 0);
    @NotNull FileMarker selEnd = new FileMarker(0L, 0);

    /**
     * Job currently in flight, if any; while it is set, no further scroll or load job is
     * scheduled.
     */
    @Nullable Runnable pending;

    int scrollStep = 50;

    @Nullable
    public static SelectionController create(ByteSource document, ProcessSettings worker) {
        // A failed detection yields null, so callers must handle a controller that could not be
        // created.
        final Pair control = FileScanner.detectEncoding(document);
        return control != null
                ? new SelectionController((TextEncoding) control.first, (Integer) control.second, document, worker)
                : null;
    }

    private SelectionController(@NotNull TextEncoding source, int startPos, @NotNull ByteSource document, @NotNull ProcessSettings worker) {
        super();

        this.source = source;
        this.startPos = startPos;
        this.document = document;
        this.worker = worker;
        // scrollMax starts at 1, the same floor render keeps when it recomputes the page span.
        scrollMax = 1L;
        contentLength = document.getLength();
        listener = new InputListener(this);
    }

    @Override
    public void start(ScrollState root, TextViewer view, long startLine, Runnable onStop) {
        super.start(root, view, startLine, onStop);
        // Assigned after super.start, so the view opens at the first content line whatever
        // startLine was passed.
        scrollPosition = startPos;
        // SWT event types: mouse down, mouse up, key down
        view.addListener(3, listener);
        view.addListener(4, listener);
        view.addListener(1, listener);
    }

    @Override
    public void stop() {
        // Removes the same three event types registered in start before the base stop runs.
        view.removeListener(3, listener);
        view.removeListener(4, listener);
        view.removeListener(1, listener);
        super.stop();
    }

    @Override
    public long getPosition() {
        return scrollPosition;
    }

    @Override
    public void setWidth(int delta) {
        // Moves delta lines through the cache; offset scale also requires a full page of cached
        // lines after the target. Example: with scale 20 and 100 cached lines, a top at index 50
        // and delta 40 give index 90; since 90 + 20 > 100, it misses.
        final long pos = entries.valueAtOffset(scrollPosition, delta, scale);

        if (pos >= 0L) {
            moveTo(pos);
        } else {
            updateScrollBars();
            if (pending != null) {
                return;
            }

            // On a miss, forward moves are handed to a job. Backward moves are too, except at the
            // first content line. A zero delta schedules nothing.
            if (delta > 0) {
                new ScrollForwardJob(this, delta).schedule(scrollPosition);
            } else if (delta < 0 && scrollPosition != startPos) {
                new ScrollBackJob(this, delta).schedule(scrollPosition);
            }
        }
    }

    @Override
    public void setHeight(int delta) {
        // Moves by whole pages, each of scale lines.
        setWidth(delta * scale);
    }

    @Override
    public void pause() {
        // Jumps back to the first content line.
        moveTo((long) startPos);
    }

    @Override
    public void resume() {
        updateScrollBars();
        if (pending != null) {
            return;
        }

        // Unless a job is already running, scrolls toward the end of the content in the
        // background.
        new ScrollToEndJob(this).schedule(scrollPosition);
    }

    @Override
    public void setSize(int newScale, int oldScale) {
        // A zero oldScale would divide by zero below, so a zero in either scale resets to the
        // first line.
        if (newScale == 0 || oldScale == 0) {
            pause();
            return;
        }

        // Maps the ratio onto the content length; for example, length 1000 with newScale 3 and
        // oldScale 4 targets position 750.
        final long newPos = contentLength * newScale / oldScale;
        if (newPos == scrollPosition) {
            return;
        }

        // Delta 0 snaps to the start of the cached line at or before newPos, but only if a full
        // page follows it.
        final long pos = entries.valueAtOffset(newPos, 0, scale);
        if (pos >= 0L) {
            moveTo(pos);
        } else {
            updateScrollBars();
            if (pending != null) {
                return;
            }

            new JumpToPositionJob(this, newPos).schedule(newPos);
        }
    }

    @Override
    public void moveTo(double pos, double max) {
        // Example: pos 100 gives 1000 / 100 = 10, pos 0 gives 1000, and pos 800 gives 1, which is
        // raised to the minimum of 2.
        scrollStep = Math.max(2, 1000 / Math.max(1, (int) pos));

        int oldScale = scale;
        super.moveTo(pos, max);
        int newScale = scale;

        // When the page grew and the cache can't supply the larger page, a FillPageJob is
        // scheduled and repainting waits for it.
        if (oldScale < newScale && entries.iteratorCount(scrollPosition, newScale) == null) {
            if (pending == null) {
                new FillPageJob(this, newScale).schedule(scrollPosition);
            }

            return;
        }

        // Realigns to the current top line, then updates the scroll bars and repaints.
        moveTo(scrollPosition);
        updateScrollBars();
        repaint();
    }

    @Override
    protected void render() {
        // Asks for one line beyond the page; the loop uses the presence of a following line to
        // tell when a line isn't the last.
        Iterator iter = entries.iteratorCount(scrollPosition, scale + 1);
        if (iter != null) {
            // lastIndex holds the earlier marker and firstIndex the later one.
            Pair range = selectionRange();
            FileMarker lastIndex = ((FileMarker) range.first);
            FileMarker firstIndex = ((FileMarker) range.second);
            List lines = new ArrayList();
            long firstColumn = 0L;
            long lastColumn = 0L;

            while (iter.hasNext()) {
                TimedText entry = (TimedText) iter.next();
                String text = entry.text;
                if (lines.isEmpty()) {
                    firstColumn = entry.start;
                    lastColumn = firstColumn;
                }

                List highlights = new ArrayList();
                if (entry.start >= lastIndex.linePosition && entry.start <= firstIndex.linePosition) {
                    int pos1 = 0;
                    int pos2 = text.length();
                    if (entry.start == lastIndex.linePosition) {
                        pos1 = Ranges.clamp(pos1, lastIndex.offset, pos2);
                    }

                    if (entry.start == firstIndex.linePosition) {
                        pos2 = Ranges.clamp(pos1, firstIndex.offset, pos2);
                    }

                    // An empty span adds no highlight.
                    if (pos1 != pos2) {
                        highlights.add(new TextRange2(pos1, pos2));
                    }
                }

                lines.add(new LineSpec(text, highlights));
                // lastColumn takes the end of every line except the last returned, so scrollMax
                // spans from the first line's start to the end of the next-to-last line. With a
                // single line it stays 1.
                if (iter.hasNext()) {
                    lastColumn = entry.end;
                }
            }

            view.setLines(lines);
            scrollMax = Math.max(1L, lastColumn - firstColumn);
        } else if (pending == null) {
            // Nothing is cached at this position, so the page is loaded in the background unless a
            // job already runs.
            new LoadPageJob(this).schedule(scrollPosition);
        }
    }

    public String getSelectedText() {
        Pair range = selectionRange();
        FileMarker pos1 = ((FileMarker) range.first);
        FileMarker pos2 = ((FileMarker) range.second);
        final ErrorHolder text = new ErrorHolder("");
        // Only a selection within one line produces text. Multi-line selections and offsets
        // failing the range checks return the empty string.
        if (pos1.linePosition == pos2.linePosition) {
            Iterator iter = entries.iteratorCount(pos1.linePosition, 1);
            if (iter != null && iter.hasNext()) {
                String entryText = ((TimedText) iter.next()).text;
                int len = entryText.length();
                if (Ranges.between(0L, pos1.offset, len)
                        && Ranges.between((long) pos1.offset, (long) pos2.offset, (long) len)) {
                    text.set(entryText.substring(pos1.offset, pos2.offset));
                }
            }
        }

        return (String) text.get();
    }

    public void setSelection(long startPos, int startOffset, long endPos, int endOffset) {
        selStart = new FileMarker(startPos, startOffset);
        selEnd = new FileMarker(endPos, endOffset);
    }

    public void ensureVisible(long pos) {
        // distance is -1 when either position isn't cached, which falls through to scrolling.
        // Otherwise, a target within scale - 1 cached lines of the top is drawn without moving.
        if (Ranges.between(0L, entries.distance(pos, scrollPosition), scale - 1)) {
            render();
        } else {
            moveTo(pos);
        }
    }

    public void search(@NotNull ScanListener moveTo) {
        Pair range = selectionRange();
        FileMarker rangeStart = ((FileMarker) range.first);
        FileMarker rangeEnd = ((FileMarker) range.second);
        // Start of the line scale lines below the top, or -1 when that line isn't cached; it marks
        // the lower edge of the visible page.
        long lastPos = entries.valueAt(scrollPosition, scale);
        FileMarker searchFrom;
        FileMarker searchTo;
        // The search continues from the selection only if the selection lies on one line within
        // the current page. Otherwise it starts at the page's top line, offset 0.
        if (rangeStart.linePosition == rangeEnd.linePosition
                && rangeStart.linePosition >= scrollPosition
                && (lastPos <= 0L || rangeStart.linePosition <= lastPos)) {
            searchFrom = rangeStart;
            searchTo = rangeEnd;
        } else {
            searchFrom = new FileMarker(scrollPosition, 0);
            searchTo = searchFrom;
        }

        Iterator iter = entries.iteratorFrom(searchFrom.linePosition);
        if (iter != null) {
            // The first line is searched from one past searchTo's offset, which moves past the
            // current selection end; later lines are searched from offset 0.
            int startOffset = searchTo.offset + 1;

            while (iter.hasNext()) {
                TimedText entry = (TimedText) iter.next();
                TextRange2 range2 = moveTo.findMatch(startOffset, entry.text);
                if (range2 != null) {
                    moveTo.reportMatch(entry.start, range2, false);
                    return;
                }

                startOffset = 0;
            }
        }

        // With no cached match, the worker scans the source from searchTo's line, then again from
        // the first content line. If neither scanner sets the flag, it reports finish on the view
        // thread.
        worker.execute(() -> {
            final MatchFlag found = new MatchFlag();
            new MatchingScanner(this, document, source, searchTo, moveTo, found).scan(searchTo.linePosition);
            if (!found.isSet()) {
                new ChangeScanner(this, document, source, moveTo, searchFrom, searchTo, found).scan(startPos);
            }

            if (!found.isSet()) {
                this.runOnView(() -> {
                    moveTo.finish();
                });
            }

        });
    }

    public void addCopyAction(MenuBuilder2 menu) {
        menu.addItemWithoutDefault(new CopyCommand(this, "Copy"));
    }

    public String getName() {
        return source.getName();
    }

    private void moveTo(long pos) {
        scrollTo(pos, 0L);
    }

    /**
     * Returns the earlier marker first and the later one second; equal markers give selStart, then
     * selEnd.
     */
    private Pair selectionRange() {
        return new Pair(minPos(selStart, selEnd), maxPos(selStart, selEnd));
    }

    private FileMarker minPos(FileMarker pos1, FileMarker pos2) {
        return comparePos(pos1, pos2) <= 0 ? pos1 : pos2;
    }

    final FileMarker maxPos(FileMarker pos1, FileMarker pos2) {
        return comparePos(pos1, pos2) <= 0 ? pos2 : pos1;
    }

    /**
     * Orders by line position, then by offset within the line.
     */
    private int comparePos(FileMarker pos1, FileMarker pos2) {
        int diff = Long.compare(pos1.linePosition, pos2.linePosition);
        if (diff == 0) {
            diff = Long.compare(pos1.offset, pos2.offset);
        }

        return diff;
    }

    final void copySelection() {
        if (view != null) {
            Display display = view.getDisplay();
            Pair range = selectionRange();
            FileMarker startPos = ((FileMarker) range.first);
            FileMarker endPos = ((FileMarker) range.second);
            StringBuilder text = new StringBuilder();
            LineCollector timePos = new LineCollector(this, startPos, text, endPos);
            // Cached lines are used only when both end lines are cached exactly; otherwise
            // TextCollector decodes the lines from the source.
            Iterator iter = entries.iteratorBetween(startPos.linePosition, endPos.linePosition);
            if (iter.hasNext()) {
                do {
                    TimedText entry = (TimedText) iter.next();
                    timePos.appendLine(entry.start, entry.text);
                } while (iter.hasNext());
            } else {
                new TextCollector(this, document, source, timePos, endPos).scan(startPos.linePosition);
            }

            // Copies whatever was collected, which may be an empty string.
            CompositeMetrics.copyToClipboard(text.toString(), display);
        }
    }

    final void refresh() {
        if (view != null) {
            TimedText last = entries.last();
            // With a bounded index, the selection spans from the first content line to the end of
            // the last cached line and is redrawn. Otherwise SizeScanJob runs on the worker with
            // the last entry.
            if (entries.isBounded()) {
                setSelection(startPos, 0, last != null ? last.start : startPos, last != null ? last.text.length() : 0);
                render();
            } else {
                worker.execute(new SizeScanJob(this, last));
            }
        }
    }
}
