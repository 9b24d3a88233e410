package nortania;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Changes the column widths of a table with its column sizer suspended, so that the sizer adjusts the columns
 * once, after the change.
 */
public final class TableResizeHandler {
    @Nullable
    private ColumnSizer sizer;

    void setSizer(@Nullable ColumnSizer sizer) {
        this.sizer = sizer;
    }

    public void resizeColumns(@NotNull Runnable change) {
        final ColumnSizer current = sizer;
        if (current == null) {
            change.run();
            return;
        }

        current.setSuspended(true);
        try {
            change.run();
        } finally {
            current.setSuspended(false);
        }
    }
}
