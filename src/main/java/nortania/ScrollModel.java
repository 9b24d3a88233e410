/*
 * Holds one axis's scroll position, total and page size, and runs the registered listeners after
 * changes. setPosition clamps to 0..total-pageSize and fires only when the position moved. update,
 * setScroll and setLength always fire.
 */
package nortania;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The scroll state of one axis of a view: position, total and page size, with listeners told of each change.
 */
final class ScrollModel implements ScrollState {
    private final List<Runnable> listeners = new ArrayList<>();
    private int position;
    private int total;
    private int pageSize = 1;

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public void setPosition(int position) {
        // Example: total 100 and pageSize 30 give the range 0..70, so setPosition(90) stores 70
        // and setPosition(-5) stores 0.
        int p = Math.max(0, Math.min(position, Math.max(0, total - pageSize)));
        if (p != this.position) {
            this.position = p;
            fire();
        }
    }

    @Override
    public void update(boolean visibilityOnly, int position, int minPos, int maxPos, int pageSize) {
        this.total = Math.max(0, maxPos - minPos);
        this.pageSize = Math.max(1, pageSize);
        // The position is stored relative to minPos. With visibilityOnly it is left as it was,
        // even if the new sizes put it out of range.
        if (!visibilityOnly) this.position = Math.max(0, Math.min(position - minPos, Math.max(0, total - this.pageSize)));
        fire();
    }

    @Override
    public boolean isEnabled() {
        return total > pageSize;
    }

    @Override
    public void setScroll(int position, int total, int pageSize) {
        this.total = Math.max(0, total);
        this.pageSize = Math.max(1, pageSize);
        // Only negative values are clamped here, so a position beyond total minus pageSize is
        // kept.
        this.position = Math.max(0, position);
        fire();
    }

    @Override
    public void setLength(int pageSize, int total) {
        this.pageSize = Math.max(1, pageSize);
        this.total = Math.max(0, total);
        this.position = Math.max(0, Math.min(position, Math.max(0, this.total - this.pageSize)));
        fire();
    }

    @Override
    public boolean scrollBy(int delta) {
        int old = position;
        setPosition(position + delta);
        // True only if clamping left a different position.
        return old != position;
    }

    @Override
    public void scrollToStart() {
        setPosition(0);
    }

    @Override
    public void scrollToEnd() {
        // setPosition clamps this down to the last page start.
        setPosition(total);
    }

    @Override
    public int getPageSize() {
        return pageSize;
    }

    @Override
    public int getTotal() {
        return total;
    }

    @Override
    public void addChangeListener(@NotNull Runnable listener) {
        listeners.add(listener);
    }

    private void fire() {
        // Iterates a copy, so a listener may add listeners while it runs.
        for (Runnable listener : new ArrayList<>(listeners)) listener.run();
    }
}
