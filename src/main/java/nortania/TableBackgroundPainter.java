package nortania;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.jetbrains.annotations.NotNull;

/**
 * Paint listener of a table with a {@link NameColumnSizer}: when the client area got wider or narrower without
 * a resize event (a vertical scroll bar came or went), it lets the name column fill the table again, after
 * the paint.
 */
final class TableBackgroundPainter implements Listener {
    private final NameColumnSizer sizer;
    private final Table table;
    private int paintedWidth = -1;

    TableBackgroundPainter(@NotNull NameColumnSizer sizer, @NotNull Table table) {
        this.sizer = sizer;
        this.table = table;
    }

    @Override
    public void handleEvent(Event event) {
        final int width = table.getClientArea().width;
        if (width == paintedWidth) {
            return;
        }

        paintedWidth = width;
        table.getDisplay().asyncExec(() -> {
            if (!table.isDisposed()) {
                sizer.updateNameColumnWidth();
            }
        });
    }
}
