package nortania;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Row listener of a {@link ResultsTable} (Mac): after the rows changed, the name column is fitted again once
 * the table has settled, as the scroll bar may have come or gone without a resize event.
 */
final class DeferredColumnUpdater implements Consumer<ResultsTable> {
    private static final Logger LOG = LoggerFactory.getLogger("table.columns");

    private final NameColumnSizer sizer;
    private final String reason;
    private boolean pending;

    /**
     * @param reason what the update is for, shown in the debug log.
     */
    DeferredColumnUpdater(@NotNull NameColumnSizer sizer, @NotNull String reason) {
        this.sizer = sizer;
        this.reason = reason;
    }

    @Override
    public void accept(ResultsTable table) {
        if (pending) {
            return;
        }

        pending = true;
        table.getControl().getDisplay().asyncExec(() -> {
            pending = false;
            if (table.getControl().isDisposed()) {
                return;
            }

            LOG.debug("updating the name column width " + reason);
            sizer.updateNameColumnWidth();
        });
    }
}
