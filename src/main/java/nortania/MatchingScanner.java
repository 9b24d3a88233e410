/*
 * Scans line by line for the next match and reports the first one found to the view, after setting
 * the shared match flag.
 */
package nortania;

/**
 * Scanner that searches line by line for the next match.
 */
class MatchingScanner extends AbstractScanner {

	private int remaining;
	final FileMarker marker;
	final ScanListener listener;
	final MatchFlag matchFlag;
	final SelectionController controller;

	MatchingScanner(SelectionController controller, ByteSource source, TextEncoding params, FileMarker marker,
			ScanListener listener, MatchFlag matchFlag) {
		super(source, params);
		this.controller = controller;
		this.marker = marker;
		this.listener = listener;
		this.matchFlag = matchFlag;
		// Only the first scanned line starts after the marker: offset 4 makes that search begin at
		// 5, so a match at the marker itself is passed over.
		remaining = marker.offset + 1;
	}

	@Override
	protected boolean onProgress(final long pos, long len) {
		String line = readLine();
		final TextRange2 r = listener.findMatch(remaining, line);
		// Reset after the first line so every later line is searched from offset 0.
		remaining = 0;

		if (r != null) {
			matchFlag.set(true);
			controller.runOnView(() -> listener.reportMatch(pos, r, false));
			return false;
		}

		return true;
	}

}
