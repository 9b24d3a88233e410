package nortania;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Gives the menu item label of an action key.
 */
public interface LabelProvider {

    @Nullable
    String getMenuItemName(@NotNull ActionKey key);
}
