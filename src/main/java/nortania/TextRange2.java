package nortania;

/**
 * Column span with start at least 0 and end strictly after start, so an empty span is rejected.
 */
public final class TextRange2 {
	public final int start;
	public final int end;

	public TextRange2(final int start, final int end) {
		Assertions.assertTrue(start >= 0);
		Assertions.assertTrue(end > start);
		this.start = start;
		this.end = end;
	}
}
