/*
 * Schedules a background scan that collects lines into an index and then, on the view, updates the
 * controller's content length and applies the results.
 */
package nortania;

/**
 * Scanner that can display progress to a user.
 */
abstract class ProgressScanner extends AbstractScanner {

	private final EntryIndex results = new EntryIndex();
	private boolean started;
	final SelectionController owner;

	/**
	 * Applies the results.
	 * @param results the given results.
	 */
	protected abstract void applyResults(EntryIndex results);


	protected ProgressScanner(SelectionController w) {
		super(w.document, w.source);
		this.owner = w;
	}

	protected void process(long pos, long len) {
		String line = readLine();
		// The first line reached is dropped unless the scan began at the controller's start
		// position.
		if (started) {
			results.add(pos, len, line);
		} else {
			started = true;
		}
	}

	protected void schedule(long pos) {
		// Starts up to 65536 before the requested position but not before startPos; e.g. startPos
		// 0 and pos 100000 give 34464.
		final long p = Math.max(owner.startPos, pos - 65536L);
		Runnable r = () -> {
			started = p == owner.startPos;
			long len = scan(p, p != owner.startPos);
			results.setBounded(len > 0);
			synchronized (owner) {
				owner.runOnView(() -> {
					owner.pending = null;
					long currentLength = owner.document.getLength();
					// When the document reports length zero, a nonzero scan result is used
					// instead. A positive len is taken as is. A negative len is read as -1 - len,
					// so -101 gives 100, but never less than the known content length.
					if (currentLength == 0 && len != 0) {
						currentLength = (len >= 0) ? len : Math.max(-1 - len, owner.contentLength);
					}
					owner.contentLength = currentLength;
					applyResults(results);
				});
			}
		};
		// pending holds this runnable until its view update clears it.
		owner.pending = r;
		owner.worker.execute(r);
	}

}
