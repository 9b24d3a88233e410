package nortania;

/**
 * Job to scan the size of the file in the background and update the view when the scan has
 * finished.
 */
class SizeScanJob implements Runnable {

	final TimedText range;
	final SelectionController controller;

	/** The position of the last scanned line. */
	long lastLength;
	/** The length of the last scanned line. */
	int lastLine;


	SizeScanJob(SelectionController controller, TimedText range) {
		this.controller = controller;
		this.range = range;
		// If no line gets scanned, lastLength stays -1 and the selection collapses to startPos
		// with offset 0.
		this.lastLength = -1;
	}

	@Override
	public void run() {
		// The scan starts at the range start when a range is given, otherwise at startPos.
		new SizeScanner(this, controller.document, controller.source).scan(range != null ? range.start :
				controller.startPos);

		synchronized (controller) {
			controller.runOnView(() -> {
				controller.setSelection(controller.startPos, 0, lastLength >= 0 ? lastLength : controller.startPos,
						lastLength >= 0 ? lastLine : 0);
				controller.render();
			});
		}
	}
}
