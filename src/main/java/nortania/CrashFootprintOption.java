/*
 * Config page with one check box for sending crash footprints, a fixed explanation label, and an
 * optional detail label whose links use the shared link actions. When locked, the box is built
 * selected and disabled, and loading from a form listener leaves it as it is. createControl must
 * run before performApply, loadFrom or saveTo, since those use the check box it builds.
 */
package nortania;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Panel to specify whether to send crash footprints.
 */
public final class CrashFootprintOption implements ConfigPage {

	private final String title;
	private final String detail;
	private final boolean locked;
	private CheckBox checkBox;

	/**
	 * Creates a new crash footprint option.
	 * @param title the page title.
	 * @param detail the text explaining this option.
	 * @param locked whether or not the option is locked.
	 */
	public CrashFootprintOption(@NotNull String title, @Nullable String detail, boolean locked) {
		this.title = title;
		this.detail = detail;
		this.locked = locked;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@NotNull
	@Override
	public Control createControl(@NotNull Composite parent) {
		// The note prefix is empty here, so the explanation label starts with the fixed text.
		return createPanel("", parent);
	}

	@Override
	public void performApply(@NotNull SearchInput c) {
		checkBox.setSearchInput(c);
	}

	@NotNull
	private Control createPanel(String note, @NotNull Composite parent) {
		Composite panel = ControlFactory.createThemedPanel(parent);

		checkBox = new CheckBox("Automatically send 'crash footprints' after an internal error has occurred", panel);
		if (locked) {
			checkBox.setSelected(true);
			checkBox.setEnabled(false);
		}

		// The label wrap width follows the panel's scale; e.g. a scale of 2 gives 800.
		int width = CompositeMetrics.getScale(panel) * 400;

		LayoutBuilder b = LayoutBuilder.forComposite(panel);
		b.addFillColumn();
		b.addItem(checkBox, b.addRow(), 0);
		b.addRowOfSecondaryHeight();
		b.addWidget(LabelFactory.createLabel(note + "A 'crash footprint' contains details about your machine (e.g. " +
				"version of operating system), " + BuildInfo.getProductName() + "'s version/build number, the JVM " +
				"state and where the internal error occurred.\n\nIt contains NO POTENTIALLY SENSITIVE INFORMATION " +
				"like user names, email addresses, file contents, file paths or server names.",
				AppContext2.getInstance().getFont(), width, panel), b.addRow(), 0);
		// The detail label and the extra row above it are added only when a detail text was given.
		if (detail != null) {
			b.addRowOfDefaultHeight();
			b.addWidget(LabelFactory.createLabel(detail, AppContext2.getInstance().getFont(), width, panel,
					LinkHandler.actions), b.addRow(), 0);
		}

		return panel;
	}


	/**
	 * A locked option keeps the selection forced in createPanel instead of taking the loaded
	 * value.
	 */
	public void loadFrom(FormListener source) {
		if (locked) {
			return;
		}
		checkBox.setSelected(source.isEnabled());
	}

	public void saveTo(SettingsSink sink) {
		// The sink gets the box's current state whether or not the option is locked.
		sink.accept(checkBox.isSelected());
	}

}
