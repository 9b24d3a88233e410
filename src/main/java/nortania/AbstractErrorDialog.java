package nortania;

import org.eclipse.swt.widgets.Button;
import org.jetbrains.annotations.NotNull;

/**
 * Base dialog for internal errors, offering to force the application to exit.
 */
public abstract class AbstractErrorDialog extends MessageDialogBase {

	protected final ReportCheckBox reportCheckBox;
	private final Action forceExitAction;

	/**
	 * Creates a new error dialog instance.
	 * @param flags the dialog flags.
	 * @param title the main title of the error dialog.
	 * @param checkedByDefault the initial state passed to the close control.
	 * @param context the panel context.
	 */
	protected AbstractErrorDialog(int flags, @NotNull String title, boolean checkedByDefault, PanelContext context) {
		// The 0x10000 bit is always added to the caller's flags. ErrorReportDialog sets the same
		// bit only when it shows a check box.
		super(flags | 0x10000, title, context);
		setTitle("Internal Error");
		reportCheckBox = new ReportCheckBox(this, Messages.closeLabel(), -1);
		reportCheckBox.setChecked(checkedByDefault);
		forceExitAction = new ForceExitAction(this, "Force Exit");
	}

	/**
	 * Closing goes through the base class only while the report check box is checked. Otherwise
	 * the close request is ignored.
	 */
	@Override
	protected void onClose(int ret) {
		if (!reportCheckBox.isChecked()) {
			return;
		}

		super.onClose(ret);
	}

	public void disableReports() {
		// In the development environment the check box keeps its current state.
		if (Environment.isDevelopment()) {
			return;
		}
		reportCheckBox.setChecked(false);
	}

	protected Button createForceExitButton(DialogButtonBuilder d) {
		return d.addAction(forceExitAction, ButtonType.AFFIRMATION_DANGEROUS);
	}

	/**
	 * The application context is shut down before the JVM exits with status 1.
	 */
	protected void forceExit() {
		AppContext2.shutdown();
		System.exit(1);
	}

}
