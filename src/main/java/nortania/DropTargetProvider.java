package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Gives the handler that converts what is dragged for the system and takes it when it is dropped.
 */
interface DropTargetProvider {

    @NotNull
    TransferHandler getDropTarget();
}
