/*
 * Task that reruns the owner's search; it is enabled only once the owner holds a pattern in
 * fileName.
 */
package nortania;

import org.jetbrains.annotations.NotNull;

class ReloadAction extends AbstractTask2<SelectionModel> {
    final FileSource3 owner;

    ReloadAction(FileSource3 owner, SelectionModel model) {
        super(model);
        this.owner = owner;
        init();
    }

    @Override
    protected boolean isEligible(@NotNull SelectionModel model) {
        return owner.fileName != null;
    }

    @Override
    protected void execute(@NotNull SelectionModel model) {
        owner.reload();
    }
}
