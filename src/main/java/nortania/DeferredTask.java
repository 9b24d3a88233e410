package nortania;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;

/**
 * Work that is done a while after it was asked for: {@link #trigger()} (from any thread) schedules {@link #flush()}
 * on the UI thread after the delay, and further triggers until then are served by that one flush.
 */
public abstract class DeferredTask {

    /** When the user last pressed a key or moved or clicked the mouse, in System.currentTimeMillis(). */
    private static volatile long lastUserActivity;
    private static Display trackedDisplay;

    private volatile long delay;
    private final boolean userActivityDependent;
    private boolean scheduled;

    /**
     * @param delay the time in milliseconds from the first trigger to the flush.
     * @param userActivityDependent whether the flush waits further until the user has not been active (typed,
     *     clicked or moved the mouse) for the delay, so that the work does not hold up the user.
     */
    protected DeferredTask(long delay, boolean userActivityDependent) {
        this.delay = delay;
        this.userActivityDependent = userActivityDependent;
    }

    /**
     * Sets the time in milliseconds from a trigger to the flush, for the triggers that follow.
     */
    public void setDelay(long delay) {
        this.delay = delay;
    }

    /**
     * Schedules a flush after the delay, as {@link #trigger()} does.
     */
    public void schedule() {
        trigger();
    }

    /**
     * Does the work; runs on the UI thread.
     */
    protected abstract void flush();

    /**
     * Schedules a flush after the delay, unless one is scheduled already. May be called from any thread.
     */
    public void trigger() {
        synchronized (this) {
            if (scheduled) {
                return;
            }
            scheduled = true;
        }
        Display display = Display.getDefault();
        display.asyncExec(() -> {
            if (userActivityDependent) {
                trackUserActivity(display);
            }
            display.timerExec((int) delay, () -> run(display));
        });
    }

    private void run(Display display) {
        if (userActivityDependent) {
            long idle = System.currentTimeMillis() - lastUserActivity;
            if (idle < delay) {
                display.timerExec((int) (delay - idle), () -> run(display));
                return;
            }
        }
        synchronized (this) {
            scheduled = false;
        }
        flush();
    }

    /** Starts recording the user's activity on the display; runs on its UI thread. */
    private static void trackUserActivity(Display display) {
        if (trackedDisplay == display) {
            return;
        }
        trackedDisplay = display;
        Listener listener = event -> lastUserActivity = System.currentTimeMillis();
        for (int type : new int[] {SWT.KeyDown, SWT.MouseDown, SWT.MouseMove, SWT.MouseWheel}) {
            display.addFilter(type, listener);
        }
    }
}
