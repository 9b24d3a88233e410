package nortania;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The tasks the program runs before it exits, such as writing the settings ({@link FileManager#exit()}).
 */
public final class TaskRegistry {

    private static final List<AbstractTask> tasks = new ArrayList<>();

    private TaskRegistry() {
    }

    public static synchronized void register(@NotNull AbstractTask task) {
        tasks.add(task);
    }

    /**
     * Runs the registered tasks in the order they were registered; a task that fails is reported and does not keep
     * the others from running.
     */
    static void runAll() {
        final List<AbstractTask> toRun;
        synchronized (TaskRegistry.class) {
            toRun = new ArrayList<>(tasks);
        }
        for (AbstractTask task : toRun) {
            try {
                task.run();
            } catch (RuntimeException e) {
                Assertions.handle(e);
            }
        }
    }
}
