package nortania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Scrolls a table while the mouse is dragged above or below its rows: from the drag start to the mouse release,
 * a {@link CursorPoller} checks the cursor every scroll step and scrolls a row at a time.
 */
class DragScroller {

    /**
     * The scrolled table and the polling interval.
     */
    static final class Controller {
        final Table view;
        /** Milliseconds between two scroll steps. */
        final int scrollStep;

        Controller(@NotNull Table view, int scrollStep) {
            this.view = view;
            this.scrollStep = scrollStep;
        }
    }

    final Controller controller;
    @Nullable
    CursorPoller activePoller;

    DragScroller(@NotNull Table view, int scrollStep) {
        this.controller = new Controller(view, scrollStep);
        view.addListener(SWT.DragDetect, event -> start());
        view.addListener(SWT.MouseUp, event -> stop());
        view.addListener(SWT.Dispose, event -> stop());
    }

    void start() {
        final Display display = controller.view.getDisplay();
        activePoller = new CursorPoller(this, display);
        display.timerExec(controller.scrollStep, activePoller);
    }

    void stop() {
        activePoller = null;
    }

    /**
     * Scrolls a row up if the point (in table coordinates) is above the rows, a row down if below them.
     */
    void handleDrag(int x, int y) {
        final Table table = controller.view;
        final Rectangle area = table.getClientArea();
        final int topIndex = table.getTopIndex();
        if (topIndex >= table.getItemCount()) {
            return;
        }

        // the first visible row starts below the header, wherever the platform puts the header
        final int top = table.getItem(topIndex).getBounds().y;
        if (y < top && topIndex > 0) {
            table.setTopIndex(topIndex - 1);
        } else if (y >= area.y + area.height && topIndex < table.getItemCount() - 1) {
            table.setTopIndex(topIndex + 1);
        }
    }
}
