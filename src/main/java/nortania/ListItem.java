package nortania;

import org.jetbrains.annotations.Nullable;

/**
 * A row of an {@link ItemList}.
 */
public interface ListItem {

    /**
     * The text of the row, or null if it has none (yet).
     */
    @Nullable
    String getText();
}
