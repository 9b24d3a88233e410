package nortania;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A one-column list control of {@link ListItem}s, filled lazily (a virtual SWT table).
 */
public final class ItemList {
    /**
     * Whether the actions that only choose how the entries of a list are shown (such as a highlighting mode) are
     * optional extras ({@link Action#isOptional()}).
     */
    public static final boolean optional = true;

    private final Table table;
    private final List<ListItem> items = new ArrayList<>();

    public ItemList(@NotNull Composite parent, int style) {
        table = new Table(parent, style | SWT.VIRTUAL | SWT.FULL_SELECTION | SWT.V_SCROLL);
        table.addListener(SWT.SetData, event -> {
            final TableItem item = (TableItem) event.item;
            item.setText(getItemText(table.indexOf(item), ""));
        });
    }

    @NotNull
    public Control getControl() {
        return table;
    }

    public void setItems(@NotNull Collection<? extends ListItem> newItems) {
        items.clear();
        items.addAll(newItems);
        table.removeAll();
        table.setItemCount(items.size());
    }

    @NotNull
    public ListItem getItem(int index) {
        return items.get(index);
    }

    public int getItemCount() {
        return items.size();
    }

    /**
     * The text of the row, or the given default if the row has no text.
     */
    public String getItemText(int index, @Nullable String defaultText) {
        final String text = items.get(index).getText();
        return text != null ? text : defaultText;
    }

    /**
     * The native handle of the list control.
     */
    public long getHandle() {
        return table.handle;
    }

    /**
     * Turns drawing off during a series of changes, and on again afterwards.
     */
    public void setDrawingEnabled(boolean enabled) {
        table.setRedraw(enabled);
    }

    public boolean isDisposed() {
        return table.isDisposed();
    }
}
