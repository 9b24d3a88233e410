package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Told when the user double-clicks a meta line of a pane (for hidden lines: show them).
 */
interface DiffController {
    /**
     * The meta argument is the meta object of the double-clicked line.
     */
    void metaLineActivated(int line, @NotNull Object meta);
}
