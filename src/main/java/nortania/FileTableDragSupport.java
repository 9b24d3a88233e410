package nortania;

import java.util.List;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEffect;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lets the rows of a pane's table take what is dragged from a table of the program ({@link DragPayload#current()}):
 * the {@link TransferHandler} decides for the row under the mouse whether the items may be dropped, and takes them.
 * Drags from other programs are left to the other listeners of the table's drop target ({@link DropTargets}).
 */
final class FileTableDragSupport {

    private final ResultsTable table;
    private final TransferHandler handler;
    private final Browser pane;

    /**
     * @param operations the DND operations the table takes
     * @param effect     how the rows show the drag, or null for SWT's default of a table (select and scroll)
     * @param pane       the pane of the table; while it lists its folder nothing is taken
     */
    FileTableDragSupport(@NotNull ResultsTable table, @NotNull DropTargetProvider provider, int operations,
                         @Nullable DropTargetEffect effect, @NotNull Browser pane) {
        this.table = table;
        this.handler = provider.getDropTarget();
        this.pane = pane;
        final DropTarget target = new DropTarget(table.getTable(), operations);
        target.setTransfer(new Transfer[]{handler.getTransferType()});
        if (effect != null) {
            target.setDropTargetEffect(effect);
        }
        target.addDropListener(new DropFeedbackAdapter() {
            @Override
            protected void update(@NotNull DropTargetEvent event) {
                FileTableDragSupport.this.update(event);
            }

            @Override
            public void drop(DropTargetEvent event) {
                final DragPayload payload = DragPayload.current();
                if (payload == null) {
                    return;
                }
                if (event.detail == DND.DROP_NONE || pane.isBusy()) {
                    return;
                }
                handler.drop(payload.getItems(), rowIndex(event), event.operations);
            }
        });
    }

    private void update(@NotNull DropTargetEvent event) {
        final DragPayload payload = DragPayload.current();
        if (payload == null) {
            return;
        }
        final List<?> items = payload.getItems();
        final int operation = pane.isBusy() ? -1 : handler.getDropOperation(items, rowIndex(event), event.operations);
        if (operation < 0) {
            event.detail = DND.DROP_NONE;
            event.feedback = DND.FEEDBACK_SCROLL;
            return;
        }
        event.detail = (event.operations & DND.DROP_COPY) != 0 ? DND.DROP_COPY : DND.DROP_MOVE;
        // 1: the hovered directory blinks before it is opened
        event.feedback = operation == 1 ? DND.FEEDBACK_SCROLL : DND.FEEDBACK_SELECT | DND.FEEDBACK_SCROLL;
    }

    private int rowIndex(@NotNull DropTargetEvent event) {
        final Table widget = table.getTable();
        return event.item instanceof TableItem ? widget.indexOf((TableItem) event.item) : -1;
    }
}
