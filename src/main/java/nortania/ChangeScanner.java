/*
 * Reads one line per progress step and looks for a match from its start. A match is reported
 * unless it is exactly the range between the two markers, on the line at the scanned position. A
 * reported match sets the shared match flag, and the report runs on the view through the
 * controller.
 */
package nortania;

/**
 * Scanner that searches for a match other than the range between the given markers.
 */
class ChangeScanner extends AbstractScanner {

	final ScanListener listener;
	final FileMarker startMarker;
	final FileMarker endMarker;
	final MatchFlag matchFlag;
	final SelectionController controller;

	ChangeScanner(SelectionController controller, ByteSource source, TextEncoding params, ScanListener listener,
			FileMarker startMarker, FileMarker endMarker, MatchFlag matchFlag) {
		super(source, params);
		this.controller = controller;
		this.listener = listener;
		this.startMarker = startMarker;
		this.endMarker = endMarker;
		this.matchFlag = matchFlag;
	}

	@Override
	protected boolean onProgress(final long pos, long len) {
		String line = readLine();
		final TextRange2 r = listener.findMatch(0, line);

		if (r != null) {
			if (!(	startMarker.linePosition == pos &&
					endMarker.linePosition == pos &&
					startMarker.offset == r.start &&
					endMarker.offset == r.end)) {

				matchFlag.set(true);

				controller.runOnView(() -> listener.reportMatch(pos, r, true));
			}
			// Any match returns false, whether it was reported or skipped as the marked range.
			return false;
		} else if (pos > startMarker.linePosition) {
			// Already past the relevant range
			return false;
		}

		return true;
	}
}
