package nortania;

/**
 * Position in a file, given by a line position and an offset within that line.
 */
public final class FileMarker {
	/**
	 * Compared with == against the positions scanners report, so it must use the same units.
	 */
	public final long linePosition;
	/** The offset within the line. */
	public final int offset;

	/**
	 * Creates a new marker.
	 * @param offset the offset within the line.
	 */
	public FileMarker(long linePosition, int offset) {
		this.linePosition = linePosition;
		this.offset = offset;
	}

	@Override
	public String toString() {
		return linePosition + "|" + offset;
	}
}
