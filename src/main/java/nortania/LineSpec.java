/*
 * Text of one line plus highlight ranges. The list is copied, so later changes to the caller's
 * list do not reach it.
 */
package nortania;

import java.util.ArrayList;
import java.util.List;

public final class LineSpec {
	final String text;
	final List highlights;

	public LineSpec(final String text, final List highlights) {
		this.text = text;
		this.highlights = new ArrayList(highlights);
	}

	@Override
	public String toString() {
		return text;
	}
}
