/*
 * Supplies the colours of the unified diff view from its DiffDocument and from the colour set in
 * its diffModel. It draws a border above the first line and below the last line of each conflict
 * range, inner-line highlights for lines that hold segment items, and whitespace tooltips. When
 * the document is null, a lookup returns no colour or no highlights.
 */
package nortania;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The {@link LineColors} of the unified view: borders where its changes start and end, and the inner-line changes
 * of its lines (removed colour in lines from the left, added colour in lines from the right).
 */
final class DiffTextStyleSource implements LineColors {
    @NotNull
    private final DiffTextView view;

    DiffTextStyleSource(@NotNull DiffTextView view) {
        this.view = view;
    }

    @Override
    public Color defaultColor(boolean active) {
        // The active flag is ignored; both states use the same colour.
        return view.diffModel.getDefaultColor();
    }

    @Override
    @Nullable
    public Color noColor(int lineNumber) {
        return null;
    }

    @Override
    @Nullable
    public Color beforeColor(int line, boolean isBlock) {
        final DiffDocument document = view.diffResult;
        if (document == null) {
            return null;
        }
        final ConflictRange range = document.getLineInfo(line);
        // Only the first line of its range gets the top border; afterColor mirrors this with the
        // range's last line.
        return range != null && range.getStart() == line ? view.diffModel.getBorderColor(false) : null;
    }

    @Override
    @Nullable
    public Color afterColor(int line, boolean isBlock) {
        final DiffDocument document = view.diffResult;
        if (document == null) {
            return null;
        }
        final ConflictRange range = document.getLineInfo(line);
        return range != null && range.getEnd() == line ? view.diffModel.getBorderColor(false) : null;
    }

    @Override
    public List rowHighlights(int lineNumber) {
        final DiffDocument document = view.diffResult;
        // A line without items, or no document at all, gets no highlights.
        final List items = document == null ? null : document.getItemList(lineNumber);
        if (items == null) {
            return Collections.emptyList();
        }
        // The line's side picks the colours: left means removed, any other side means added.
        final boolean fromLeft = document.getDiffBlock(lineNumber) == ChangeSide.left;
        final Color foreground = fromLeft ? view.diffModel.getRemovedForeground() : view.diffModel.getAddedForeground();
        final Color background = fromLeft ? view.diffModel.getRemovedBackground(true) : view.diffModel.getAddedBackground(true);
        final List<TextHighlight> result = new ArrayList<>(items.size());
        for (Object item : items) {
            // Each item is taken as an InlineSegment and covers its start column through its end
            // column.
            final InlineSegment segment = (InlineSegment) item;
            result.add(new TextHighlight(segment.getStartColumn(), segment.getEndColumn(), foreground, background, null));
        }
        return result;
    }

    @Override
    public boolean hasHighlights() {
        return true;
    }

    @Override
    @Nullable
    public String tooltipText(DiffStyledText textView, int lineNumber, boolean isWhitespace) {
        // A tooltip appears only in whitespace mode: it is the line text without its line end,
        // passed through TextFormat.showWhitespace.
        return isWhitespace ? TextFormat.showWhitespace(textView.getLineText(lineNumber)) : null;
    }

    @Override
    @NotNull
    public Color backgroundColor() {
        return view.diffModel.getDefaultBackground();
    }

    @Override
    @NotNull
    public Color foregroundColor() {
        return view.diffModel.getDefaultForeground();
    }
}
