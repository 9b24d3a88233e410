package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Writes the text of the entries of a {@link PathList2}.
 */
interface Renderer<T> {

    /**
     * Whether an icon is drawn before each entry; text-only renderers return false.
     */
    boolean supportsIcons();

    /**
     * Write the text of the entry.
     */
    void renderEntry(@NotNull T entry, boolean selected, @NotNull CellWriter writer);

    /**
     * Write the detail text of the entry that a list showing details draws on the right; by default none.
     */
    default void renderDetail(@NotNull T entry, @NotNull CellWriter writer) {
    }
}
