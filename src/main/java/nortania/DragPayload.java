package nortania;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The items dragged from a table of the program. While such a drag runs it is {@link #current()}, so that the drop
 * targets of the program can tell it from a drag that came from another program.
 */
final class DragPayload {

    static final DragPayload EMPTY = new DragPayload(Collections.emptyList());

    @Nullable
    private static DragPayload current;

    private final List<?> items;

    @NotNull
    static DragPayload of(@NotNull List<?> items) {
        return items.isEmpty() ? EMPTY : new DragPayload(Collections.unmodifiableList(items));
    }

    private DragPayload(@NotNull List<?> items) {
        this.items = items;
    }

    @NotNull
    List<?> getItems() {
        return items;
    }

    boolean isEmpty() {
        return items.isEmpty();
    }

    /**
     * @return what is dragged from a table of the program now, or null
     */
    @Nullable
    static DragPayload current() {
        return current;
    }

    static void setCurrent(@Nullable DragPayload payload) {
        current = payload;
    }
}
