/*
 * Checkable action that mirrors a flag: it starts checked as the flag is, and writes the checked
 * state back when executed.
 */
package nortania;

import org.jetbrains.annotations.NotNull;

final class OptionPanel extends Action {
	private final ObservableFlag prefs;

	public OptionPanel(@NotNull ObservableFlag prefs) {
		this.prefs = prefs;
		setEnabled(true);
		setChecked(prefs.isEnabled());
	}

	@Override
	protected void execute() {
		prefs.setEnabled(isChecked());
	}
}
