package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Exits the program from an internal-error dialog at once, without saving anything.
 */
public final class ForceExitAction extends Action {

    private final AbstractErrorDialog dialog;

    public ForceExitAction(@NotNull AbstractErrorDialog dialog, @NotNull String name) {
        super(name);
        this.dialog = dialog;
    }

    /**
     * Nothing is saved first; the dialog ends the program at once.
     */
    @Override
    protected void execute() {
        dialog.forceExit();
    }
}
