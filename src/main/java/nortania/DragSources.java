/*
 * Installs dragging of a table's selected rows. At drag start the payload is built from the
 * selected elements and the column under the pointer, then published as DragPayload.current so the
 * program's own drop targets can recognise it. When the drop target asks for data, the payload's
 * items are converted by the handler's transfer. When the drag ends, both the payload and
 * DragPayload.current are reset.
 */
package nortania;

import java.util.List;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;

/**
 * Lets the user drag the selected rows of a table, to a table of the program or to another program.
 */
final class DragSources {

    private DragSources() {
    }

    /**
     * @param allowMove whether the dragged items may be moved, not only copied
     */
    static <H extends DragSourceHandler & DropTargetProvider> void install(@NotNull ResultsTable table,
                                                                          @NotNull H handler,
                                                                          boolean allowMove) {
        final Table widget = table.getTable();
        final TransferHandler transfer = handler.getDropTarget();
        // Move is offered only when allowMove is set; otherwise drop targets can only copy.
        final DragSource source = new DragSource(widget, allowMove ? DND.DROP_COPY | DND.DROP_MOVE : DND.DROP_COPY);
        source.setTransfer(new Transfer[]{transfer.getTransferType()});
        source.addDragListener(new DragSourceAdapter() {
            // Shared by the three callbacks of this drag source: dragStart fills it, dragSetData
            // reads it and dragFinished empties it.
            private DragPayload payload = DragPayload.EMPTY;

            @Override
            public void dragStart(DragSourceEvent event) {
                final int column = columnAt(widget, event.x, event.y);
                final List<Object> selected = table.getSelectedElements();
                // The payload stays empty when the handler refuses the column or nothing is
                // selected.
                payload = handler.canDrop(widget, column) && !selected.isEmpty()
                        ? handler.createDropData(selected, column)
                        : DragPayload.EMPTY;
                // Setting doit to false cancels the drag, so no drag runs with an empty payload,
                // and current is published only for a drag that starts.
                event.doit = !payload.isEmpty();
                DragPayload.setCurrent(event.doit ? payload : null);
            }

            @Override
            public void dragSetData(DragSourceEvent event) {
                // Converts the items captured at drag start, not the selection as it is now.
                event.data = transfer.getDragData(payload.getItems());
            }

            @Override
            public void dragFinished(DragSourceEvent event) {
                // Resetting current keeps a later drag from another program from being taken for
                // this one.
                payload = DragPayload.EMPTY;
                DragPayload.setCurrent(null);
            }
        });
    }

    /**
     * @return the index of the column at the point (relative to the table), 0 if there is no row there
     */
    private static int columnAt(@NotNull Table table, int x, int y) {
        final Point point = new Point(x, y);
        final TableItem item = table.getItem(point);
        if (item == null) {
            return 0;
        }
        // Math.max(1, ...) makes a table without columns still test column 0: with
        // getColumnCount() 0 the loop runs once.
        for (int column = 0; column < Math.max(1, table.getColumnCount()); column++) {
            if (item.getBounds(column).contains(point)) {
                return column;
            }
        }
        // The point lies in the row but in no column's bounds, e.g. to the right of the last
        // column.
        return 0;
    }
}
