package nortania;

/**
 * Class that collects lines and appends them to a string.
 */
final class LineCollector {

	final FileMarker startMarker;
	final StringBuilder builder;
	final FileMarker endMarker;
	final SelectionController controller;


	LineCollector(SelectionController controller, FileMarker startMarker, StringBuilder builder, FileMarker endMarker) {
		this.controller = controller;
		this.startMarker = startMarker;
		this.builder = builder;
		this.endMarker = endMarker;
	}

	/**
	 * Adds a line to the string that is collected, appending a newline if necessary.
	 * @param linePosition the position of the line.
	 * @param line the line.
	 */
	final void appendLine(long linePosition, String line) {
		// Every line except the start line is preceded by a newline, so the result never ends with
		// one. When start and end share a line both offsets apply, for example "hello world" with
		// offsets 6 and 11 gives "world".
		int startPos = 0, endPos = line.length();
		if (linePosition == startMarker.linePosition) {
			startPos = startMarker.offset;
		} else {
			builder.append('\n');
		}
		if (linePosition == endMarker.linePosition) {
			endPos = endMarker.offset;
		}
		builder.append(line, startPos, endPos);
	}

}
