package nortania;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What an {@link ItemTableEditor} asks of its page: the items, and the dialogs that add and edit one.
 */
public interface TableAdapter {

    @NotNull
    EditorEntryList getItems();

    /**
     * Lets the user edit the item in place, then runs the given code if the item was changed.
     */
    void edit(@NotNull Object item, @NotNull TableRow row, @NotNull Runnable postEdit);

    /**
     * Lets the user define a new item, starting from the given one if not null, and hands it to the consumer.
     */
    void add(@NotNull TableRow row, @Nullable Object item, @NotNull Consumer postAdd);
}
