package nortania;

import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

/**
 * A popup list section whose rows are {@link MenuItem2}s: a label and, in {@link ListMode#WITH_DETAILS}, a detail.
 */
abstract class LabeledMenu extends ListPopup {

    protected final PathList2<MenuItem2> popupList = new PathList2<>(new Renderer<MenuItem2>() {
        @Override
        public boolean supportsIcons() {
            // Rows are text only: a label and, optionally, a detail.
            return false;
        }

        @Override
        public void renderEntry(@NotNull MenuItem2 entry, boolean selected, @NotNull CellWriter writer) {
            entry.render(writer);
        }

        @Override
        public void renderDetail(@NotNull MenuItem2 entry, @NotNull CellWriter writer) {
            entry.renderDetail(writer);
        }
    });

    protected LabeledMenu(@NotNull String title, @NotNull ErrorHolder history) {
        super(title, history);
    }

    /**
     * Draw the row at x/y, as wide as the paint event says.
     */
    protected void drawItem(@NotNull MenuItem2 item, int index, int x, int y, int height, @NotNull Event event) {
        // The width comes from the paint event, not from the list.
        popupList.showEntry(item, x, y, event.width, false, event);
    }

    @Override
    public void reset() {
        // Drops all rows of the previous search.
        popupList.clear();
    }
}
