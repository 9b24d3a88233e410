/*
 * Runs queued Runnables in order on a single worker handed to the executor, and tells listeners on
 * the UI thread when the queue turns busy and when it turns idle. The tasks deque and the running
 * flag are guarded by the tasks lock, which add and the worker share.
 */
package nortania;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs tasks one after the other on a background thread. Its listeners learn on the UI thread when it becomes busy
 * and when it is idle again.
 */
public final class TaskQueue implements TableModel {
    private static final Logger log = LoggerFactory.getLogger("taskQueue");

    private final ProcessSettings executor;
    private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    private final List<Listener> listeners = new ArrayList<>();
    /**
     * Taken from the constructing thread; it is null off the UI thread, and then no busy events
     * are sent.
     */
    private final Display display = Display.getCurrent();
    private boolean running;

    public TaskQueue() {
        this(null);
    }

    /**
     * @param executor runs the tasks, or null for {@link BackgroundExecutor#INSTANCE}
     */
    public TaskQueue(@Nullable ProcessSettings executor) {
        this.executor = executor != null ? executor : BackgroundExecutor.INSTANCE;
    }

    public void add(@NotNull Runnable task) {
        boolean start;
        synchronized (tasks) {
            tasks.add(task);
            // Only the call that finds the queue idle starts a worker, so at most one runTasks
            // loop runs at a time.
            start = !running;
            running = true;
        }
        if (start) {
            fireBusy(true);
            executor.execute(this::runTasks);
        }
    }

    public boolean isBusy() {
        synchronized (tasks) {
            return running;
        }
    }

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    private void runTasks() {
        while (true) {
            Runnable task;
            synchronized (tasks) {
                task = tasks.poll();
                if (task == null) {
                    // running is cleared under the same lock as the empty poll, so a task added
                    // concurrently is either polled here or starts a new worker.
                    running = false;
                    break;
                }
            }
            try {
                task.run();
            } catch (RuntimeException e) {
                log.error("Task failed", e);
            }
        }
        fireBusy(false);
    }

    private void fireBusy(boolean busy) {
        if (display == null || display.isDisposed()) {
            return;
        }
        display.asyncExec(() -> {
            // Drops stale events: if the queue emptied before a queued busy=true event runs,
            // isBusy() is already false, and only the later busy=false reaches the listeners.
            if (busy != isBusy()) {
                return;
            }
            // Iterates over a copy, so a listener may add or remove listeners while being
            // notified.
            for (Listener listener : new ArrayList<>(listeners)) {
                listener.busyChanged(busy);
            }
        });
    }
}
