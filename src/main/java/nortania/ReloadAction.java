package nortania;

import org.jetbrains.annotations.NotNull;

class ReloadAction extends AbstractTask2<SelectionModel> {
    final FileSource3 owner;

    ReloadAction(FileSource3 owner, SelectionModel model) {
        super(model);
        this.owner = owner;
        updateState();
    }

    @Override
    protected boolean isAvailable(@NotNull SelectionModel model) {
        return owner.fileName != null;
    }

    @Override
    protected void applyTo(@NotNull SelectionModel model) {
        owner.reload();
    }
}
