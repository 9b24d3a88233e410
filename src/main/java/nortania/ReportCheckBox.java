package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * The Close control of an internal-error dialog, which is either checked or not. Checked, the user may close the
 * dialog and go on working; unchecked, the error leaves no way to go on: the control is disabled and the dialog can
 * only force the program to exit.
 */
public final class ReportCheckBox extends Action {

    private final ChoiceResult dialog;
    private final int result;
    private boolean checked = true;

    /**
     * @param dialog the dialog to close.
     * @param name the label of the control.
     * @param result the result to close the dialog with.
     */
    public ReportCheckBox(@NotNull ChoiceResult dialog, @NotNull String name, int result) {
        super(name);
        this.dialog = dialog;
        this.result = result;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        updateEnabledState();
    }

    @Override
    protected boolean canExecute() {
        return checked && super.canExecute();
    }

    @Override
    protected void execute() {
        dialog.close(result);
    }
}
