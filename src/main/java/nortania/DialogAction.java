package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * The action of a dialog button: closes the dialog with a result.
 */
public class DialogAction extends Action {

    /**
     * @param dialog the dialog to close.
     * @param name the label of the button.
     * @param result the result to close the dialog with.
     */
    public DialogAction(@NotNull ChoiceResult dialog, @NotNull String name, int result) {
        super(name);
        this.dialog = dialog;
        this.result = result;
    }

    @Override
    protected void execute() {
        if (result == ChoiceResult.CANCEL) {
            dialog.cancel();
        } else {
            dialog.close(result);
        }
    }

    @NotNull
    private final ChoiceResult dialog;

    private final int result;
}
