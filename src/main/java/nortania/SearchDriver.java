/*
 * ScanListener that asks SearchMatcher for a match in each scanned line. On a match it selects the
 * range in the selection controller, makes the line visible and scrolls the document to the range.
 * It shows a message when the search wrapped to the beginning, and another when the scan finishes.
 */
package nortania;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class SearchDriver implements ScanListener {
	final SearchMatcher matcher;
	final SelectionController selection;
	final FileSource3 fileSource;

	SearchDriver(final FileSource3 fileSource, final SearchMatcher matcher, final SelectionController selectionController) {
		this.fileSource = fileSource;
		this.matcher = matcher;
		selection = selectionController;
	}

	@Override
	@Nullable
	public TextRange2 findMatch(final int lineIndex, final String lineText) {
		final int index = matcher.indexOf(lineIndex, lineText);
		// A negative index from the matcher means no match, reported as null.
		if (index < 0) return null;
		return new TextRange2(index, index + fileSource.fileName.length());
	}

	@Override
	public void reportMatch(final long lineIndex, @NotNull final TextRange2 range, final boolean fromBegin) {
		// The selection starts and ends on the same line, so a match never spans lines.
		selection.setSelection(lineIndex, range.start, lineIndex, range.end);
		selection.ensureVisible(lineIndex);
		fileSource.document.selectRange(range.start, range.end);
		// fromBegin marks a search that wrapped around, which the user is told about.
		if (fromBegin) {
			fileSource.listeners.showMessage("Started from the begin.", Anchor.TOP_HALF, false, fileSource.document, () -> { });
		}
	}

	@Override
	public void finish() {
		fileSource.listeners.showMessage("No text found.", Anchor.BOTTOM_HALF, false, fileSource.document, () -> { });
	}
}
