package nortania;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Widget;
import org.jetbrains.annotations.NotNull;

/**
 * Updates a widget on the UI thread from changes that may come from any thread, at most once per delay:
 * {@link #scheduleUpdate} asks for an update, {@link #refresh()} does it. Requests made while an update is pending
 * are served by that update; once the widget is disposed, nothing is refreshed.
 */
public abstract class UiTask {

    private final int delay;
    private final boolean immediateFirst;
    private final Widget owner;
    private final Display display;
    private boolean pending;
    /** When refresh() last ran, in System.currentTimeMillis(); used on the UI thread only. */
    private long lastRefresh;

    /**
     * @param delay the time in milliseconds between two updates.
     * @param immediateFirst whether an update asked for after a quiet time (no update within the delay) is done
     *     at once; else every update waits for the delay, collecting the requests made meanwhile.
     * @param owner the widget that is updated; must be created.
     */
    protected UiTask(int delay, boolean immediateFirst, @NotNull Widget owner) {
        this.delay = delay;
        this.immediateFirst = immediateFirst;
        this.owner = owner;
        this.display = owner.getDisplay();
    }

    /**
     * Updates the widget; runs on the UI thread.
     */
    protected abstract void refresh();

    /**
     * Asks for an update. May be called from any thread.
     *
     * @param delayed whether the update keeps to the delay; else it is done as soon as the UI thread is free.
     */
    public void scheduleUpdate(boolean delayed) {
        synchronized (this) {
            if (pending) {
                return;
            }
            pending = true;
        }
        display.asyncExec(() -> {
            long wait = 0;
            if (delayed) {
                wait = immediateFirst ? lastRefresh + delay - System.currentTimeMillis() : delay;
            }
            if (wait > 0) {
                display.timerExec((int) wait, this::runRefresh);
            } else {
                runRefresh();
            }
        });
    }

    private void runRefresh() {
        synchronized (this) {
            pending = false;
        }
        if (owner.isDisposed()) {
            return;
        }
        lastRefresh = System.currentTimeMillis();
        refresh();
    }
}
