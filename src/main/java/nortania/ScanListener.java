package nortania;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Listener that receives updates from a file scan.
 */
public interface ScanListener {

	/**
	 * Attempts to find a match on the given line.
	 * @param offset the offset within the line at which to start.
	 * @param line the line being scanned.
	 * @return the matching range or null if no match was found.
	 */
	@Nullable
	TextRange2 findMatch(int offset, String line);

	/**
	 * Reports that a match has been found.
	 * @param linePosition the position of the line where the match was found.
	 * @param range the text range relative to a single line of where the match was found.
	 * @param removeOnMatch flag passed by the scanner that found the match.
	 */
	void reportMatch(long linePosition, @NotNull TextRange2 range, boolean removeOnMatch);

	void finish();

}
