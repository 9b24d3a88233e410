/*
 * Adapter that gives the search panels access to the dialog's state: it writes the selected path
 * and refreshes Reveal, reads the stop flag and status label, and picks the default button.
 */
package nortania;

import java.nio.file.Path;

import org.eclipse.swt.widgets.Button;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class FindDialogCallbacks implements FindHost {

	final FindDialog dialog;

	FindDialogCallbacks(FindDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void setPath(@Nullable Path foundPath) {
		dialog.foundPath = foundPath;
		dialog.revealAction.updateEnabledState();
	}

	@Override
	public boolean isStopped() {
		return dialog.stopped;
	}

	@Override
	public @NotNull ProgressIndicator getStatus() {
		return dialog.statusLabel;
	}

	@Override
	public void setButton(@Nullable Button button) {
		// A null button restores Reveal as the default.
		dialog.setDefaultButton(button != null ? button : dialog.affirmButton);
	}
}
