/*
 * Progress indicator shown as a label in the dialog's button row. setText stores the latest text
 * and schedules an update. refresh then writes that text to the label, showing an empty string for
 * null.
 */
package nortania;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ProgressLabel extends UiTask implements ProgressIndicator {

	protected static ProgressLabel create(DialogButtonBuilder d) {
		TextLabel label = (TextLabel) d.addControl(composite -> new TextLabel((Composite) composite));
		return new ProgressLabel(label);
	}

	private final TextLabel label;
	@Nullable
	private String text;

	private ProgressLabel(@NotNull TextLabel label) {
		super(250, true, label);
		this.label = label;
	}

	@Override
	protected void refresh() {
		label.setText(Strings.orEmpty(text));
	}

	@Override
	public void setText(@Nullable String text) {
		this.text = text;
		scheduleUpdate(true);
	}
}
