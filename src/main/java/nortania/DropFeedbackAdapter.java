package nortania;

import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.jetbrains.annotations.NotNull;

/**
 * A drop listener that works out the operation and feedback of a drag afresh whenever it enters, moves over the
 * target or changes its operation ({@link #update}).
 */
abstract class DropFeedbackAdapter extends DropTargetAdapter {

    @Override
    public void dragEnter(DropTargetEvent event) {
        update(event);
    }

    @Override
    public void dragOver(DropTargetEvent event) {
        update(event);
    }

    @Override
    public void dragOperationChanged(DropTargetEvent event) {
        update(event);
    }

    /**
     * Sets {@code event.detail} and {@code event.feedback} for the drag at its current place.
     */
    protected abstract void update(@NotNull DropTargetEvent event);
}
