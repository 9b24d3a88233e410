/*
 * Error dialog whose buttons are a report panel button, an optional secondary affirmation button
 * and a close button labelled with the standard close text. The caller chooses at creation whether
 * the dialog shows a check box.
 */
package nortania;

import org.eclipse.swt.widgets.Button;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Generic error report dialog.
 */
public final class ErrorReportDialog extends ConfirmDialog {

	private final ReportPanel reportPanel;
	/**
	 * While this is null, createButtons adds no secondary button.
	 */
	private String secondaryText;
	private String primaryText;

	/**
	 * Creates a new error report dialog.
	 */
	public static ErrorReportDialog create(@Nullable String title, String headerText, String contentFieldText,
			String infoBarText, String addButtonText, String translateButtonText, boolean showCheckBox,
			PanelContext context) {
		return new ErrorReportDialog(ERROR_ICON, title, headerText, contentFieldText, infoBarText,
				translateButtonText, addButtonText, showCheckBox, context);
	}


	/**
	 * Creates a new error report dialog.
	 */
	private ErrorReportDialog(@NotNull IconMessage iconMessage, @Nullable String title, @NotNull String headerText,
			@NotNull String contentFieldText, String infoBarText, @NotNull String translateButtonText, @NotNull String addButtonText, boolean showCheckBox, @NotNull PanelContext context) {
		// The 0x10000 bit is set only when showCheckBox is true; e.g. true gives 0x10860 and false
		// gives 0x860.
		super(0x860 | (showCheckBox ? 0x10000 : 0), iconMessage, title, headerText, contentFieldText, infoBarText, context);
		this.primaryText = Messages.closeLabel();
		reportPanel = new ReportPanel(addButtonText, translateButtonText, headerText, context);
	}

	@Override
	protected Button createButtons(@NotNull DialogButtonBuilder d, @NotNull SearchInput c) {
		// The report panel's button is the one createButtons returns, even though more buttons
		// follow.
		Button buttonPanel = createButton(reportPanel, ButtonType.OTHER, d, c);
		if (secondaryText != null) {
			addButton(secondaryText, 2, ButtonType.AFFIRMATION, d, c);
		}
		// The close button comes last, with id -1 and no search input.
		addButton(primaryText, -1, ButtonType.CANCEL, d, null);
		return buttonPanel;
	}

}
