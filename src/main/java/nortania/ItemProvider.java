package nortania;

import org.jetbrains.annotations.Nullable;

/**
 * Gives access to a sequence of items by index.
 */
public interface ItemProvider {

    int getCount();

    @Nullable
    Object getItemObject(int index);
}
