package nortania;

import org.jetbrains.annotations.NotNull;

final class HexModeToggle extends AbstractTask2<SelectionModel> {
    public HexModeToggle(SelectionModel model) {
        super(model);
        setCheckable(true);
        updateState();
    }

    @Override
    protected boolean isAvailable(@NotNull SelectionModel model) {
        return model.hasWindow();
    }

    @Override
    public void contextChanged() {
        SyncEngine selection = ((SelectionModel) getContext()).getSelection();
        if (selection == null) {
            setChecked(false);
        } else {
            setChecked(selection instanceof ViewerInput);
        }

        super.contextChanged();
    }

    @Override
    protected void applyTo(@NotNull SelectionModel model) {
        model.setManual(isChecked());
    }
}
