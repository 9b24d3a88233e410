package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * A row of a popup list section drawn as text: a label and, in a list that shows details, a detail text on the
 * right (see {@link LabeledMenu}).
 */
abstract class MenuItem2 {

    /**
     * Write the label of the row.
     */
    protected abstract void render(@NotNull CellWriter writer);

    /**
     * Write the detail text of the row; by default there is none.
     */
    protected void renderDetail(@NotNull CellWriter writer) {
    }
}
