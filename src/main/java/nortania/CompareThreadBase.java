package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * A daemon thread of the directory compare that works off its queue in {@link #runLoop()}; an exception that
 * escapes the loop is logged and ends the thread.
 */
public abstract class CompareThreadBase extends Thread {

    private static final Logger log = LoggerFactory.getLogger("nortania.directory.thread");

    protected CompareThreadBase(@NotNull String name) {
        super(name);
        // A daemon, so a loop that never returns does not keep the program from exiting.
        setDaemon(true);
    }

    @Override
    public final void run() {
        // Unchecked exceptions and errors are logged here, and the thread then ends.
        try {
            runLoop();
        } catch (RuntimeException | Error ex) {
            log.error("Thread " + getName() + " failed.", ex);
        }
    }

    /**
     * The thread's work; it usually never returns.
     */
    protected abstract void runLoop();
}
