/*
 * Task handed to the find dialog that opens its found path in the originating browser;
 * getFoundPath asserts that a result was selected.
 */
package nortania;

import java.nio.file.Path;

class FindJob extends Task {
	final FindDialog findDialog;
	final Browser context;
	final FindAction owner;

	FindJob(FindAction owner, FindDialog findDialog, Browser context) {
		this.owner = owner;
		this.findDialog = findDialog;
		this.context = context;
	}

	@Override
	protected void execute() {
		Path path = findDialog.getFoundPath();
		context.openPath(path, true);
	}
}
