package nortania;

import java.util.Arrays;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Adds a drop listener to a control. SWT allows one drop target per control: an existing one (e.g. of a
 * {@link FileTableDragSupport}) gets the transfer and the listener added.
 */
final class DropTargets {

    private DropTargets() {
    }

    @NotNull
    static DropTarget install(@NotNull Control control, @NotNull Transfer transfer, @NotNull DropTargetListener listener) {
        DropTarget target = (DropTarget) control.getData(DND.DROP_TARGET_KEY);
        if (target == null) {
            target = new DropTarget(control, DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_DEFAULT);
        }
        final Transfer[] transfers = target.getTransfer();
        if (!Arrays.asList(transfers).contains(transfer)) {
            final Transfer[] all = Arrays.copyOf(transfers, transfers.length + 1);
            all[transfers.length] = transfer;
            target.setTransfer(all);
        }
        target.addDropListener(listener);
        return target;
    }
}
