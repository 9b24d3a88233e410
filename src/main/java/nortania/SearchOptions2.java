package nortania;

/**
 * Value holder for a search: pattern plus case and whole-word flags, each final and set once.
 */
public final class SearchOptions2 {
	public final String pattern;
	public final boolean matchCase;
	public final boolean wholeWords;

	public SearchOptions2(final String pattern, final boolean matchCase, final boolean wholeWords) {
		this.pattern = pattern;
		this.matchCase = matchCase;
		this.wholeWords = wholeWords;
	}
}
