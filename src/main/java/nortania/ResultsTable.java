package nortania;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.app.gui.theme.ColorRegistry;
import com.miratra.app.gui.theme.ThemeSupport;

/**
 * A {@link ColumnTable} of results with speed search: typing opens the "Filter" popup, and the table shows only
 * the elements whose cell text contains the typed text (ignoring case). While the filter hides rows the table
 * has the skin class "filter.searchHidden", and "filter.warning" when nothing matches.
 */
public class ResultsTable extends ColumnTable {
    private final List<Consumer<ResultsTable>> listeners = new ArrayList<>();
    private List<Object> elements = new ArrayList<>();
    @Nullable
    private String filter;
    @Nullable
    private Comparator<Object> comparator;

    /**
     * Registers the colours the tables use.
     */
    public static void registerColors(@NotNull ColorRegistry registry) {
        registry.registerSystemColor("table.header.separator", SWT.COLOR_WIDGET_NORMAL_SHADOW);
    }

    public ResultsTable(boolean virtual, @NotNull Composite parent) {
        super(virtual, parent);
        new SpeedSearch(this) {
            @Override
            protected void onTextChanged(@Nullable String text) {
                setFilter(text);
            }

            @Override
            protected boolean shouldConsume(int modifiers, char character, int keyCode) {
                // an empty table has nothing to search: typed characters are swallowed
                return elements.isEmpty() && character != 0 && !Character.isISOControl(character);
            }
        };
    }

    /**
     * Wraps a table that its owner fills itself, without speed search.
     */
    public ResultsTable(@NotNull org.eclipse.swt.widgets.Table table, @NotNull List<?> rows) {
        super(table, rows);
    }

    @Override
    public void setItems(@NotNull Collection<?> items) {
        elements = new ArrayList<>(items);
        applyFilter();
    }

    /**
     * The first selected element, or null if none is selected.
     */
    @Nullable
    public Object getSelectedItem() {
        List<Object> selected = getSelectedElements();
        return selected.isEmpty() ? null : selected.get(0);
    }

    /**
     * Runs the listener whenever the selection changes.
     */
    public void onSelectionChanged(@NotNull Runnable listener) {
        getTable().addListener(SWT.Selection, event -> listener.run());
    }

    /**
     * Runs the action when a row is activated (double click or Enter).
     */
    public void setActivateAction(@NotNull Runnable action) {
        getTable().addListener(SWT.DefaultSelection, event -> action.run());
    }

    /**
     * Runs the action when its key stroke is pressed in the table.
     */
    public void addAction(@NotNull Action action) {
        getTable().addListener(SWT.KeyDown, event -> {
            KeyFilter key = action.getKeyFilter();
            if (key != null && key.matches(event.stateMask, event.keyCode)) {
                event.doit = false;
                action.perform();
            }
        });
    }

    /**
     * The number of rows shown.
     */
    public int getRowCount() {
        return getTable().getItemCount();
    }

    /**
     * Sizes the shown columns to their content.
     */
    public void packColumns() {
        for (org.eclipse.swt.widgets.TableColumn column : getTable().getColumns()) {
            if (column.getResizable()) {
                column.pack();
            }
        }
    }

    /**
     * Lays out the table's parent anew, after the table's size hint changed.
     */
    public void refreshLayout() {
        getControl().getParent().layout(true, true);
    }

    /**
     * Sorts the rows by the comparator from now on (null: in the order given).
     */
    public void setComparator(@Nullable Comparator<Object> comparator) {
        this.comparator = comparator;
        applyFilter();
    }

    /**
     * Sorts the rows by the cell texts of the columns with the given titles, the first column first, and marks the
     * first one as the sort column in the header.
     */
    public void setColumns(@NotNull Column[] sortBy) {
        Comparator<Object> order = null;
        for (Column sortColumn : sortBy) {
            for (TableColumn column : getTableColumns()) {
                if (sortColumn.getName().equals(column.getTitle())) {
                    Comparator<Object> byText = Comparator.comparing(element -> cellText(column, element),
                                                                     String.CASE_INSENSITIVE_ORDER);
                    if (sortColumn.isDescending()) {
                        byText = byText.reversed();
                    }
                    order = order == null ? byText : order.thenComparing(byText);
                }
            }
        }
        if (sortBy.length > 0) {
            for (org.eclipse.swt.widgets.TableColumn swtColumn : getTable().getColumns()) {
                if (sortBy[0].getName().equals(swtColumn.getText())) {
                    getTable().setSortColumn(swtColumn);
                    getTable().setSortDirection(sortBy[0].isDescending() ? SWT.DOWN : SWT.UP);
                }
            }
        }
        setComparator(order);
    }

    @NotNull
    private static String cellText(@NotNull TableColumn column, @NotNull Object element) {
        CellWriter writer = new CellWriter();
        column.writeCell(element, writer);
        return writer.getText();
    }

    /**
     * Adds a listener that is called after the rows of the table changed.
     */
    public void addListener(@NotNull Consumer<ResultsTable> listener) {
        listeners.add(listener);
    }

    private void setFilter(@Nullable String text) {
        filter = Strings.isBlank(text) ? null : text.toLowerCase(Locale.ROOT);
        applyFilter();
    }

    private void applyFilter() {
        List<Object> shown;
        if (filter == null) {
            shown = elements;
        } else {
            shown = new ArrayList<>();
            for (Object element : elements) {
                if (getRowText(element).toLowerCase(Locale.ROOT).contains(filter)) {
                    shown.add(element);
                }
            }
        }
        if (comparator != null) {
            shown = new ArrayList<>(shown);
            shown.sort(comparator);
        }
        showRows(shown);
        if (filter != null && !shown.isEmpty() && getTable().getSelectionCount() == 0) {
            // the first match is selected, so that Enter picks it
            getTable().setSelection(0);
        }

        final String skinClass;
        if (filter == null || shown.size() == elements.size()) {
            skinClass = null;
        } else {
            skinClass = shown.isEmpty() ? "filter.warning" : "filter.searchHidden";
        }
        ThemeSupport.setSkinClass(skinClass, getControl());
        getControl().reskin(SWT.NONE);

        for (Consumer<ResultsTable> listener : new ArrayList<>(listeners)) {
            listener.accept(this);
        }
    }

    /**
     * The fixed columns of a table, as {@link #setModel} adds them.
     */
    public interface Model {
        void addColumns(@NotNull ColumnTable table);
    }

    /**
     * Adds the columns of the model, shown.
     */
    public void setModel(@NotNull Model model) {
        model.addColumns(this);
    }

    /**
     * Lets the last column take the width the others leave, whenever the table is resized (for lists of one
     * column).
     */
    public void applyDefaults() {
        getTable().addListener(SWT.Resize, event -> {
            final org.eclipse.swt.widgets.TableColumn[] swtColumns = getTable().getColumns();
            if (swtColumns.length == 0) {
                return;
            }
            int rest = getTable().getClientArea().width;
            for (int i = 0; i < swtColumns.length - 1; i++) {
                rest -= swtColumns[i].getWidth();
            }
            swtColumns[swtColumns.length - 1].setWidth(Math.max(rest, 0));
        });
    }

    /**
     * Runs the action when a row is double-clicked or Enter is pressed.
     */
    public void setDefaultAction(@NotNull Action action) {
        getTable().addListener(SWT.DefaultSelection, event -> action.perform());
    }

    /**
     * Calls the listener whenever the selected rows change.
     */
    public void addSelectionListener(@NotNull Runnable listener) {
        getTable().addListener(SWT.Selection, event -> listener.run());
    }

    public int getSelectionCount() {
        return getTable().getSelectionCount();
    }

    /**
     * The elements of the selected rows, top down, as the type the caller knows they have.
     */
    @SuppressWarnings("unchecked")
    @NotNull
    public <T> List<T> getSelectedItems() {
        return (List<T>) (List<?>) getSelectedElements();
    }

    @NotNull
    public org.eclipse.swt.widgets.Control getFocusControl() {
        return getControl();
    }

    /**
     * Clears the speed-search filter and the selection.
     */
    public void reset() {
        setFilter(null);
        getTable().deselectAll();
    }

    /**
     * Gives the table the preferred size in pixels (at 96 DPI).
     */
    public void setPreferredSize(@NotNull org.eclipse.swt.graphics.Point size) {
        final int scale = CompositeMetrics.getScale(getTable());
        Layouts.setSizeOverride(getTable(), new org.eclipse.swt.graphics.Point(size.x * scale, size.y * scale));
    }

    /**
     * Selects the element at the index of the elements given to {@link #setItems}, if it is shown.
     */
    public void selectIndex(int index) {
        select(elements.get(index));
    }

    /**
     * The index of the first selected element among the elements given to {@link #setItems} (not among the rows
     * the filter leaves), or -1 if none is selected.
     */
    public int getSelectionIndex() {
        final Object selected = getSelectedItem();
        return selected != null ? elements.indexOf(selected) : -1;
    }

    /**
     * Makes the table a list of one choice: a click with Shift or Ctrl selects only the clicked row.
     */
    public void initStyle() {
        getTable().addListener(SWT.Selection, event -> {
            if (getTable().getSelectionCount() > 1 && event.item instanceof org.eclipse.swt.widgets.TableItem) {
                getTable().setSelection((org.eclipse.swt.widgets.TableItem) event.item);
            }
        });
    }

    /**
     * Lets the action follow the selection: its enabled state is updated whenever the selected rows change.
     */
    public void registerAction(@NotNull Action action) {
        addSelectionListener(action::updateEnabledState);
    }
}
