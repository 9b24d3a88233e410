package nortania;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;

/**
 * Job that polls the cursor position and scrolls the selected view when necessary.
 */
class CursorPoller implements Runnable {

	final Display display;
	final DragScroller owner;

	/**
	 * Creates a new cursor poller.
	 * @param controller the parent controller.
	 * @param display the associated display.
	 */
	CursorPoller(DragScroller controller, Display display) {
		this.owner = controller;
		this.display = display;
	}

	@Override
	public void run() {
		// Only the current poller keeps rescheduling itself. A cancelled poller, a disposed view
		// or a replaced poller ends the loop.
		if (owner.activePoller == null) {
			// Polling has been cancelled
			return;
		} else if (owner.controller.view.isDisposed() || (owner.activePoller != this)) {
			return;
		}

		Point dp = display.getCursorLocation();
		// The cursor position is in display coordinates and is converted to view coordinates for
		// handleDrag.
		Point vp = owner.controller.view.toControl(dp);
		owner.handleDrag(vp.x, vp.y);
		// Runs again after scrollStep milliseconds on the UI thread.
		display.timerExec(owner.controller.scrollStep, this);
	}
}
