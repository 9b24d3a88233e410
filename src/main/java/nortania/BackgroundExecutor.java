/*
 * Hands each task to one shared cached pool, which starts a new thread when none is idle and
 * reuses idle ones.
 */
package nortania;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;

/**
 * Runs work on background (daemon) threads, off the UI thread; idle threads are reused.
 */
public final class BackgroundExecutor implements ProcessSettings {

    public static final BackgroundExecutor INSTANCE = new BackgroundExecutor();

    private static final Logger log = LoggerFactory.getLogger("backgroundExecutor");

    private final AtomicInteger threadCount = new AtomicInteger();
    /**
     * Threads are named background-1, background-2 and so on from the counter; as daemons they do
     * not keep the JVM running, and a task's uncaught exception is logged with the thread's name.
     */
    private final ExecutorService pool = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "background-" + threadCount.incrementAndGet());
        thread.setDaemon(true);
        thread.setUncaughtExceptionHandler((t, e) -> log.error("Background task failed in " + t.getName(), e));
        return thread;
    });

    private BackgroundExecutor() {
    }

    @Override
    public void execute(@NotNull Runnable task) {
        pool.execute(task);
    }
}
