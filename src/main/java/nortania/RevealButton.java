/*
 * Dialog action that is enabled only while the find dialog holds a found path.
 */
package nortania;

class RevealButton extends DialogAction {
	final FindDialog dialog;

	public RevealButton(FindDialog dialog) {
		super(dialog, "Reveal", 2);
		this.dialog = dialog;
		updateEnabledState();
	}

	@Override
	protected boolean canExecute() {
		return dialog.foundPath != null;
	}
}
