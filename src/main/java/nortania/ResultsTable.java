package nortania;

import java.util.ArrayList;
import java.util.Collection;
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

    @Override
    public void setItems(@NotNull Collection<?> items) {
        elements = new ArrayList<>(items);
        applyFilter();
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
        final List<Object> shown;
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
}
