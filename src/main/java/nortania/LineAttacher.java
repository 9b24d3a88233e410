package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Gives the text a meta line (a line standing for hidden lines, or a note) shows.
 */
interface LineAttacher {
    @NotNull
    String textOf(@NotNull Object meta);
}
