package nortania;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Takes the rows a popup list section found for the typed text.
 */
interface ItemSink {

    /**
     * Show the rows, the given one (or, if null, the first) selected.
     */
    void add(@NotNull List items, @Nullable Object selected);

    /**
     * Show no rows for the typed text.
     */
    void clear();
}
