/*
 * Checkable task, enabled only when the model has a window. Its checked state follows whether the
 * current renderer is a ViewerInput, and running it passes that state to setManual.
 */
package nortania;

import org.jetbrains.annotations.NotNull;

final class HexModeToggle extends AbstractTask2<SelectionModel> {
    public HexModeToggle(SelectionModel model) {
        super(model);
        setCheckable(true);
        init();
    }

    @Override
    protected boolean isEligible(@NotNull SelectionModel model) {
        return model.hasWindow();
    }

    @Override
    public void contextChanged() {
        SyncEngine selection = ((SelectionModel) getContext()).getSelection();
        // Having no renderer counts as unchecked.
        if (selection == null) {
            setChecked(false);
        } else {
            setChecked(selection instanceof ViewerInput);
        }

        super.contextChanged();
    }

    @Override
    protected void execute(@NotNull SelectionModel model) {
        model.setManual(isChecked());
    }
}
