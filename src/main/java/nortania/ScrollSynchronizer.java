package nortania;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Scrolls the panes of a {@link SyncTextPanel} together: when one pane scrolls, the others scroll so that the
 * blocks they share line up. Inside a block whose sides differ in length, the other pane moves proportionally.
 */
final class ScrollSynchronizer {
    private final SyncTextPanel panel;
    private final List<SyncedPane> panes;
    /** One entry per shared block: the block object of each pane, in the order of {@link #panes}. */
    private final List<Object[]> blocks = new ArrayList<>();
    private boolean syncing;

    ScrollSynchronizer(@NotNull SyncTextPanel panel, @NotNull List<? extends SyncedPane> panes) {
        this.panel = panel;
        this.panes = new ArrayList<>(panes);
    }

    /**
     * Set the blocks the panes share, sorted by their lines; with {@code realign} the panes are lined up again
     * at once.
     */
    void setRanges(boolean realign, @NotNull Iterator<? extends Object[]> ranges) {
        blocks.clear();
        while (ranges.hasNext()) {
            blocks.add(ranges.next());
        }
        if (realign) {
            syncFrom(activePane());
        }
    }

    /** A scroll bar of the panel moved. */
    void onSelection() {
        syncFrom(activePane());
    }

    /** The panel changed its size: the line positions changed. */
    void onResize() {
        syncFrom(activePane());
    }

    /**
     * Scroll every other pane to the position that matches the top line of the given one.
     */
    void syncFrom(@NotNull SyncedPane source) {
        final int sourceIndex = panes.indexOf(source);
        if (syncing || sourceIndex < 0 || !source.isVisible()) {
            return;
        }
        syncing = true;
        try {
            final int step = Math.max(1, source.lineStep(0, true));
            final double topLine = (double) source.getTopPixel() / step;
            for (int i = 0; i < panes.size(); i++) {
                if (i == sourceIndex) {
                    continue;
                }
                final SyncedPane target = panes.get(i);
                final double targetLine = mapLine(topLine, sourceIndex, i);
                final int targetStep = Math.max(1, target.lineStep(0, true));
                final int pixel = (int) Math.round(targetLine * targetStep);
                target.onScrolled(Math.max(0, Math.min(pixel, target.getMaxScroll())));
            }
        } finally {
            syncing = false;
        }
    }

    private double mapLine(double line, int sourceIndex, int targetIndex) {
        final SyncedPane source = panes.get(sourceIndex);
        final SyncedPane target = panes.get(targetIndex);
        double lastSourceEnd = 0;
        double lastTargetEnd = 0;
        for (Object[] block : blocks) {
            final int sourceStart = source.startLineObj(block[sourceIndex]);
            final int sourceEnd = source.endLineObj(block[sourceIndex]);
            final int targetStart = target.startLineObj(block[targetIndex]);
            final int targetEnd = target.endLineObj(block[targetIndex]);
            if (line < sourceEnd || (sourceEnd == sourceStart && line <= sourceStart)) {
                if (line < sourceStart) {
                    break;
                }
                final int sourceLength = sourceEnd - sourceStart;
                final double fraction = sourceLength == 0 ? 0 : (line - sourceStart) / sourceLength;
                return targetStart + fraction * (targetEnd - targetStart);
            }
            lastSourceEnd = sourceEnd;
            lastTargetEnd = targetEnd;
        }
        // past the last block (or no blocks): keep the distance to the last block's end
        return lastTargetEnd + (line - lastSourceEnd);
    }

    @NotNull
    private SyncedPane activePane() {
        return panes.get(panel.isLeftFocused() || panes.size() < 2 ? 0 : 1);
    }
}
