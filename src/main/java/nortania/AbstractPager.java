/*
 * Base for SyncEngine renderers that page through long content. start and stop attach and detach a
 * scroll state, a viewer and an update callback. Subclasses keep the long-valued position, span
 * and length fields current. repaint then calls render, maps those values onto int scroll-bar
 * values and runs the callback. runOnView hands work to the attached viewer, if there is one.
 */
package nortania;

abstract class AbstractPager implements SyncEngine {
	private ScrollState scroll;
	protected TextViewer view;
	private Runnable onUpdate;
	/**
	 * Position, thumb span (scrollMax) and total length share one long unit, which
	 * updateScrollBars scales down for the int scroll bar.
	 */
	protected long scrollPosition;
	protected long scrollMax;
	protected long contentLength;
	protected int scale;

	protected abstract void render();

	//#############################
	//## Lifecycle
	//#############################

	protected AbstractPager() {
	}

	@Override
	public void start(final ScrollState scroll, final TextViewer view, final long line, final Runnable onUpdate) {
		// The three references are written and cleared under the instance lock, the same lock
		// runOnView takes to read view.
		synchronized (this) {
			this.scroll = scroll;
			this.view = view;
			this.onUpdate = onUpdate;
		}
	}

	@Override
	public void stop() {
		synchronized (this) {
			this.scroll = null;
			this.view = null;
			this.onUpdate = null;
		}
	}

	//#############################
	//## SyncEngine
	//#############################

	@Override
	public void moveTo(final double width, final double height) {
		// scale stays at least 1 even when the height converts to zero lines.
		this.scale = Math.max(1, LineUtils.toLineCount(height));
	}

	protected final void scrollTo(final long position, final long maxPosition) {
		scrollPosition = Ranges.clamp(0, position, contentLength - maxPosition);
		repaint();
	}

	protected final void repaint() {
		// render runs first, so the scroll bars and the callback see whatever it changed.
		render();
		updateScrollBars();
		onUpdate.run();
	}

	protected final void updateScrollBars() {
		// step keeps max below 100000: a length of 250000 gives step 3, max 83333, and position
		// 90000 becomes 30000.
		final long step = contentLength / 0x186a0L + 1;
		final int pos = (int)(scrollPosition / step);
		final int thumb = Math.max((int)(scrollMax / step), 1);
		final int max = (int)(contentLength / step);
		scroll.setScroll(pos, max, thumb);
	}

	protected final void runOnView(final Runnable runnable) {
		final TextViewer current;
		// view is copied under the lock so a concurrent stop cannot null it between the check and
		// the call.
		synchronized (this) {
			final TextViewer localView = this.view;
			if (localView == null) return;
			current = localView;
		}
		AppContext2.runOn(runnable, current);
	}
}
