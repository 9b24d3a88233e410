/*
 * TabbedLine that also carries highlight ranges, converting each from text indices to expanded
 * columns with columnOf at construction. The list is exposed read-only.
 */
package nortania;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

final class HighlightedLine extends TabbedLine {
	private final List highlights;

	public HighlightedLine(final String text, final int tabWidth, final List highlights) {
		super(text, tabWidth);
		this.highlights = new ArrayList(highlights.size());
		for (final Iterator it = highlights.iterator(); it.hasNext(); ) {
			final TextRange2 range = (TextRange2)it.next();
			// Ranges are stored in column terms, so later tab-size changes on the line leave them
			// as built.
			this.highlights.add(new TextRange2(columnOf(range.start), columnOf(range.end)));
		}
	}

	public List getHighlights() {
		return Collections.unmodifiableList(highlights);
	}
}
