/*
 * Dialog page that edits a search pattern and two flags. The constructor stores the starting
 * values. createControl builds the pattern field and two checkboxes from them, registers this page
 * as the pattern field's checker, and lays out the controls. validate rejects a null pattern.
 * commitValue copies the controls back into the fields before the base class commits.
 */
package nortania;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Dialog asking for the search pattern and the search options.
 */
class SearchDialog2 extends DialogPage implements Validatable {
	/**
	 * These controls exist only after createControl, which commitValue and validate rely on.
	 */
	private ContextInfo patternField;
	private CheckBox caseSensitiveCheck;
	private CheckBox wholeWordsCheck;

	/**
	 * Keep the constructor values until commitValue overwrites them.
	 */
	@Nullable String pattern;
	boolean ignoreCase;
	boolean wholeWordsOnly;

	//#######################
	//## Lifecycle
	//#######################

	public SearchDialog2(@Nullable final String pattern, final boolean ignoreCase, final boolean wholeWordsOnly, final PanelContext panelContext) {
		super(2160, "fmViewerSearch", "Search", "Enter the search pattern.", panelContext);
		this.pattern = pattern;
		this.ignoreCase = ignoreCase;
		this.wholeWordsOnly = wholeWordsOnly;
		setTitle("Search");
	}

	//#######################
	//## Widget creation
	//#######################

	@NotNull
	@Override
	protected Control createControl(@NotNull final Composite parent) {
		final Composite panel = ControlFactory.createThemedPanel(parent);

		patternField = new ContextInfo("Pattern", false, panel);
		patternField.setColumns(20);
		patternField.setText(pattern);

		caseSensitiveCheck = new CheckBox(Icons.caseSensitiveText(), panel);
		// The checkbox shows case sensitivity, so it is the inverse of ignoreCase.
		caseSensitiveCheck.setSelected(!ignoreCase);

		wholeWordsCheck = new CheckBox("Match whole-words only", panel);
		wholeWordsCheck.setSelected(wholeWordsOnly);

		// Ties the pattern field to validate below through this page.
		getEditorRegistry().registerCheckingEditor(patternField, this);

		patternField.setContext(context);
		caseSensitiveCheck.setSearchInput(context);
		wholeWordsCheck.setSearchInput(context);

		// Three columns; the pattern field sits at column 0, the checkboxes at column 2, with
		// default-height rows between them as spacing.
		final LayoutBuilder builder = LayoutBuilder.forComposite(panel);
		builder.addColumn2();
		builder.addColumnOfSecondaryWidth();
		builder.addFillColumn();
		builder.addWidgetAt(patternField, builder.addRow(), 0);
		builder.addRowOfDefaultHeight();
		builder.addItem(caseSensitiveCheck, builder.addRow(), 2);
		builder.addRowOfDefaultHeight();
		builder.addItem(wholeWordsCheck, builder.addRow(), 2);

		return panel;
	}

	//#######################
	//## Validatable
	//#######################

	@Override
	public void validate(@NotNull final InputField field) throws ValidationException {
		// Only the pattern field is checked, and only a null text fails.
		if (field == patternField && patternField.getText() == null) {
			throw new ValidationException();
		}
	}

	@Override
	protected void commitValue() {
		// The flags are read back with the same inversion used when showing them, and before
		// super.commitValue.
		pattern = patternField.getText();
		ignoreCase = !caseSensitiveCheck.isSelected();
		wholeWordsOnly = wholeWordsCheck.isSelected();

		super.commitValue();
	}
}
