package nortania;

import java.util.List;

import org.eclipse.swt.dnd.Transfer;
import org.jetbrains.annotations.NotNull;

/**
 * The drop side of a drag in the program: the items of a {@link DragPayload} hovering over, and dropped on, the rows
 * of a table (see {@link FileTableDragSupport}).
 */
interface TransferHandler {

    /**
     * @return the transfer the dragged items go through to other programs
     */
    @NotNull
    Transfer getTransferType();

    /**
     * @return the dragged items in the form of {@link #getTransferType()}
     */
    @NotNull
    Object getDragData(@NotNull List sourceItems);

    /**
     * @param targetIndex the row under the mouse, or -1
     * @param operations  the DND operations the drag allows
     * @return -1 if the items may not be dropped there, 0 if they may, 1 if they may and the target row blinks
     */
    int getDropOperation(@NotNull List sourceItems, int targetIndex, int operations);

    void drop(@NotNull List sourceItems, int targetIndex, int operations);
}
