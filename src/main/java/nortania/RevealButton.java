package nortania;

class RevealButton extends DialogButton {
	final FindDialog dialog;

	public RevealButton(FindDialog dialog) {
		super(dialog, "Reveal", 2);
		this.dialog = dialog;
		updateState();
	}

	@Override
	protected boolean isRevealable() {
		return dialog.foundPath != null;
	}
}
