/*
 * Wraps an ItemList as an ItemProvider, forwarding the count, text, handle, redraw and disposal
 * calls and casting items to ListItem.
 */
package nortania;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ListModelAdapter implements ItemProvider {
    private final ItemList items;

    public ListModelAdapter(@NotNull ItemList items) {
        this.items = items;
    }

    public @Nullable ListItem getItem(int index) {
        // The cast throws ClassCastException if the list holds a non-null item that is not a
        // ListItem.
        return (ListItem) items.getItem(index);
    }

    @Override
    public int getCount() {
        return items.getItemCount();
    }

    public long getHandle() {
        return items.getHandle();
    }

    public @NotNull String getItemText(int index) {
        String stgText = items.getItemText(index, (String) null);
        return stgText;
    }

    public void setRedraw(boolean redraw) {
        items.setDrawingEnabled(redraw);
    }

    /**
     * Collects every item's text in index order; the count is read once, so the array matches the
     * count at call time.
     */
    public @NotNull String[] getItemTexts() {
        int count = items.getItemCount();
        String[] result = new String[count];

        for (int i = 0; i < count; i++) {
            result[i] = getItemText(i);
        }

        return result;
    }

    public boolean isDisposed() {
        return items.isDisposed();
    }

    @Override
    public @Nullable Object getItemObject(int index) {
        return getItem(index);
    }

}
