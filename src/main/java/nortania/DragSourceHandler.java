package nortania;

import java.util.List;

import org.eclipse.swt.widgets.Table;
import org.jetbrains.annotations.NotNull;

/**
 * Decides whether and what a table gives when the user starts to drag from it (see {@link DragSources}).
 */
interface DragSourceHandler {

    /**
     * @param column the index of the column the drag started in
     * @return whether a drag may start there
     */
    boolean canDrop(@NotNull Table table, int column);

    /**
     * @param selectedItems the selected elements of the table
     * @param column        the index of the column the drag started in
     * @return what is dragged, or {@link DragPayload#EMPTY} if the selection cannot be dragged
     */
    @NotNull
    DragPayload createDropData(@NotNull List selectedItems, int column);
}
